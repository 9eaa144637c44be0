/*
 * Binds one conversation's messages to a RecyclerView, with the newest message at position 0 and
 * older ones further down. getConversationMessages loads the newest page and replaces the list
 * only when that page holds a message newer than any already shown. After a replace it fetches a
 * delivery receipt, marks the conversation read and clears its notification.
 * getMoreConversationMessages appends older pages, using the last item's messageID as the cursor.
 * The shared _messages list feeds binding, stable ids and the report bar, and each bind rebuilds
 * the row's views from the message and its older neighbour.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.MessageNotificationStore;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.messaging.ConversationMessageEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Conversations;
import com.evrovan.nearbylive.data.utils.PrettyTimeHelper;
import com.evrovan.nearbylive.views.ChatBaseView;
import com.evrovan.nearbylive.views.ChatDeliveryStatusView;
import com.evrovan.nearbylive.views.ChatIncomingContinuedView;
import com.evrovan.nearbylive.views.ChatIncomingView;
import com.evrovan.nearbylive.views.ChatOutgoingContinuedView;
import com.evrovan.nearbylive.views.ChatOutgoingView;
import com.evrovan.nearbylive.views.ChatTimestampView;
import com.evrovan.nearbylive.views.fragments.Emptyable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {
    /**
     * The caller's list object itself, not a copy, so both loaders change the caller's list in
     * place.
     */
    private ArrayList<ConversationMessageEntity> _messages;
    private String _conversationId;
    private String _imageId;
    private String _otherUserImageId;
    /**
     * May be null, in which case updateReportBarVisibility does nothing.
     */
    private RelativeLayout report_bar;
    private NotificationManagerCompat notifManager;

    private Context context;

    /**
     * Held weakly, so the adapter does not keep the Emptyable reachable; every use checks get()
     * for null first.
     */
    private WeakReference<Emptyable> mEmptyable;

    public MessagesAdapter(final Context context, final String conversationID, final ArrayList<ConversationMessageEntity> messages, final String otherUserImageId, final RelativeLayout report_bar, final Emptyable emptyable) {
        // Stable ids come from getItemId, which returns messageID, so each messageID must appear
        // only once in _messages; removeExisting keeps appended pages from adding duplicates.
        setHasStableIds(true);

        this.context = context;
        mEmptyable = new WeakReference<>(emptyable);
        this.report_bar = report_bar;
        this._otherUserImageId = otherUserImageId;
        _conversationId = conversationID;
        _messages = messages;
        if (Session.getHasSession() && Session.getCurrent().profile != null && Session.getCurrent().profile.displayImageID != null) {
            String displayImageID = Session.getCurrent().profile.displayImageID;
        }

        // Used to cancel this conversation's notification, whose id is the conversation ID's
        // hashCode().
        notifManager = NotificationManagerCompat.from(NearbyApplication.getAppContext());
    }

    /**
     * Removes in place each entry that _messages already contains by equals and returns the same
     * list. The i-- re-checks an index after a removal shifts later items left: in [a, b, c] with
     * a and b present, a goes at index 0, then b, now at 0, goes too, leaving [c].
     */
    private ArrayList<ConversationMessageEntity> removeExisting(ArrayList<ConversationMessageEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            if (_messages.contains(list.get(i))) {
                list.remove(i);
                i--;
            }
        }
        return list;
    }

    public void getMoreConversationMessages() {
        // Needs at least one message, because the cursor is the last item's messageID.
        if (_messages.size() > 0) {

            Conversations.getMoreConversation(new DataCallback<ConversationMessageEntity[]>() {
                @Override
                public void onData(ConversationMessageEntity[] data) {
                    if (data == null)
                        return;

                    synchronized (this) {
                        if (data.length > 0) {
                            if (mEmptyable != null && mEmptyable.get() != null)
                                mEmptyable.get().setHasData(true);
                            Log.d("Messages", Integer.toString(data.length));
                            // Start of the inserted range: with 20 messages and a page of 15, 3 of
                            // them already present, 12 are appended and
                            // notifyItemRangeInserted(20, 12) is sent.
                            int last = _messages.size();
                            ArrayList<ConversationMessageEntity> messageEntities = removeExisting(new ArrayList<>(Arrays.asList(data)));
                            _messages.addAll(messageEntities);
                            MessagesAdapter.this.notifyItemRangeInserted(last, messageEntities.size());
                        }
                    }
                }

                @Override
                public void onError() {

                }
            }, _conversationId, _messages.get(getItemCount() - 1).messageID);
        }
    }

    public void getConversationMessages() {
        // A cursor of -1 asks for the newest page.
        Conversations.getConversation(new DataCallback<ConversationMessageEntity[]>() {
            @Override
            public void onData(ConversationMessageEntity[] data) {
                if (data == null)
                    return;


                synchronized (this) {
                    if (data.length > 0) {
                        if (mEmptyable != null && mEmptyable.get() != null)
                            mEmptyable.get().setHasData(true);
                        ArrayList<ConversationMessageEntity> messages = new ArrayList<>();
                        Collections.addAll(messages, data);
                        // Highest messageID in the fetched page, compared below with the highest
                        // already shown.
                        long lastID = GetLastMessageID(new ArrayList<>(messages));

                        // Replaces the list only when it is empty or the page has a newer message.
                        // If the current highest ID is 500 and the page's highest is also 500,
                        // nothing changes and no read marking or notification clearing happens.
                        if (_messages.size() == 0 || _messages.size() > 0 && lastID > GetLastMessageID(_messages)) {


                            _messages.clear();
                            _messages.addAll(Arrays.asList(data));


                            // The whole contents were replaced, so a full reset is sent instead of
                            // range events.
                            MessagesAdapter.this.notifyDataSetChanged();

                            // A delivery receipt is requested only when the newest message is
                            // outgoing.
                            if (_messages.get(0).getOutgoing()) {
                                Conversations.getConversationDeliveryReceipt(
                                        new DataCallback<Object>() {
                                            @Override
                                            public void onData(Object data) {
                                                try {
                                                    Log.d("ConversationReceipt", data.toString());
                                                    // The receipt is unboxed as a double: 1.0 sets
                                                    // status 2 and any other number sets 1. A null or
                                                    // non-Double value throws, and the catch below
                                                    // swallows it.
                                                    if ((double) data == 1.0)
                                                        updateMessageDeliveryStatus(2);
                                                    else
                                                        updateMessageDeliveryStatus(1);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                Log.d("ConversationReceipt", "Error");
                                            }
                                        },
                                        _conversationId);
                            }


                            // The conversation is marked read up to lastID only if at least one
                            // fetched message is unread.
                            boolean markRead = false;
                            for (ConversationMessageEntity m : messages)
                                if (m.isUnread)
                                    markRead = true;
                            if (markRead) {
                                Conversations.markConversationRead(_conversationId, lastID);
                            }
                            notifManager.cancel(_conversationId.hashCode());
                            MessageNotificationStore.clearMessages(_conversationId);
                            updateReportBarVisibility();
                        }
                    } else {
                        // An empty page only reports no data; messages already shown are kept.
                        if (mEmptyable != null && mEmptyable.get() != null)
                            mEmptyable.get().setHasData(false);
                    }
                }

            }

            @Override
            public void onError() {

            }
        }, _conversationId, -1);
    }

    /**
     * The bar is visible only when the list is non-empty and holds no outgoing message; one
     * outgoing message, or an empty list, hides it.
     */
    private void updateReportBarVisibility() {


        synchronized (this) {
            if (report_bar != null) {
                if (_messages.size() > 0) {

                    for (int i = 0; i < _messages.size(); i++) {
                        if (_messages.get(i).getOutgoing()) {
                            report_bar.setVisibility(View.GONE);
                            return;
                        }
                    }

                    report_bar.setVisibility(View.VISIBLE);

                } else
                    report_bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the highest messageID, not the ID at the last position, or -1 for an empty list.
     */
    private long GetLastMessageID(ArrayList<ConversationMessageEntity> messages) {
        long lastid = -1;
        for (int i = 0; i < messages.size(); i++)
            if (messages.get(i).messageID > lastid)
                lastid = messages.get(i).messageID;
        return lastid;
    }

    /**
     * Sets the status on the newest outgoing message and redraws that row; onBindViewHolder shows
     * it only when that row is at position 0.
     */
    public void updateMessageDeliveryStatus(int status) {


        synchronized (this) {
            if (getItemCount() > 0) {
                int indx = getLastOutgoingPosition();
                if (indx > -1) {
                    _messages.get(indx).setDeliveryStatus(status);
                    notifyItemChanged(indx);
                }
            }
        }
    }

    /**
     * Scans from position 0 and returns the first outgoing message, which is the newest one under
     * this ordering, or -1 if there is none.
     */
    private int getLastOutgoingPosition() {
        synchronized (this) {
            for (int i = 0; i < getItemCount(); i++) {
                if (_messages.get(i).getOutgoing())
                    return i;
            }
            return -1;
        }
    }

    @Override
    public MessagesAdapter.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return new MessagesAdapter.MessageViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chat_message_list_item, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(MessagesAdapter.MessageViewHolder holder, int position) {

        ConversationMessageEntity message = _messages.get(position);
        // The message keeps a reference to whichever holder bound it last.
        message.ViewHolder = holder;

        // Holders are recycled, so both placeholders are emptied before each bind.
        holder.timestamp_placeholder.removeAllViews();
        holder.chatTimestampView = null;
        // Timestamp above the last item and wherever two messages are two hours or more apart
        if (position == getItemCount() - 1 || (message.messageTimestamp.getTime() - _messages.get(position + 1).messageTimestamp.getTime()) >= (2 * 60 * 60 * 1000))
        {
            // The gap is this message's time minus the next, older one's. The limit is
            // 2*60*60*1000 = 7,200,000 ms, so a 14:00 message above an 11:30 one (9,000,000 ms)
            // gets a stamp. The last-position check runs first and keeps get(position + 1) in
            // range.
            holder.chatTimestampView = new ChatTimestampView(context);
            holder.timestamp_placeholder.addView(holder.chatTimestampView);

            // The stored time is read as UTC before PrettyTimeHelper formats it.
            DateTime d = new DateTime(message.messageTimestamp, DateTimeZone.UTC);
            holder.chatTimestampView.setTime(PrettyTimeHelper.format(d.toDate()));

        }

        holder.message_placeholder.removeAllViews();
        holder.chatBaseView = null;
        // A continued bubble is used only when no timestamp sits above the row and the next
        // message goes the same way; the last position always gets a full bubble.
        if (message.getOutgoing()) {
            if (position < (getItemCount() - 1)) {
                if (holder.chatTimestampView == null && _messages.get(position + 1).getOutgoing()) {
                    holder.chatBaseView = new ChatOutgoingContinuedView(context);
                } else
                    holder.chatBaseView = new ChatOutgoingView(context);
            } else
                holder.chatBaseView = new ChatOutgoingView(context);
        } else {
            if (position < (getItemCount() - 1)) {
                if (holder.chatTimestampView == null && _messages.get(position + 1).getIncoming()) {
                    holder.chatBaseView = new ChatIncomingContinuedView(context);
                } else
                    holder.chatBaseView = new ChatIncomingView(context);
            } else
                holder.chatBaseView = new ChatIncomingView(context);

        }

        holder.message_placeholder.addView(holder.chatBaseView);
        holder.chatBaseView.setMessage(message, _otherUserImageId);
        if (message.getOutgoing()) {
            // Delivery status appears only on position 0 when it is the newest outgoing message
            // with a non-zero status; every other outgoing row is reset to 0 so a recycled view
            // does not keep an old status. The cast relies on both outgoing bubble types being
            // ChatDeliveryStatusView.
            if (position == getLastOutgoingPosition() && position == 0 && message.getDeliveryStatus() != 0) {
                ((ChatDeliveryStatusView) holder.chatBaseView).setDeliveryStatus(message.getDeliveryStatus());
            } else
                ((ChatDeliveryStatusView) holder.chatBaseView).setDeliveryStatus(0);
        }


    }

    @Override
    public long getItemId(int position) {
        synchronized (this) {
            // Matches setHasStableIds(true) in the constructor.
            return _messages.get(position).messageID;
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return _messages.size();
        }
    }

    /**
     * Holds the two placeholders that each bind refills. chatTimestampView stays null when the row
     * has no stamp, and onBindViewHolder reads that to choose the bubble style.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout timestamp_placeholder;
        private FrameLayout message_placeholder;

        private ChatTimestampView chatTimestampView;
        private ChatBaseView chatBaseView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            timestamp_placeholder = itemView.findViewById(R.id.timestamp_placeholder);
            message_placeholder = itemView.findViewById(R.id.chat_message_placeholder);

        }
    }
}
