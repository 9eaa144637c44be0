/*
 * Loads conversation summaries page by page from Conversations.getConversations into the adapter's
 * list, leaving row drawing and the progress and empty views to subclasses. A full load
 * (getConversations, or changing the unread filter) clears the list and requests from the start.
 * getMoreConversations appends the next page. Each load takes a new number, so replies to older
 * requests are dropped, and paging stops after an empty page until the next full load.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.data.entities.messaging.MessageOverviewEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Conversations;

import java.util.ArrayList;

public abstract class ConversationsBaseAdapter extends ArrayAdapter<MessageOverviewEntity> {
    /**
     * Filter flags sent with every request; isUnread can change later, isActive is fixed at
     * construction.
     */
    private boolean isUnread = false;
    private boolean isActive = false;
    /**
     * True while a request is in flight. It blocks further paging until the reply or an error
     * arrives.
     */
    Boolean _isRefreshing = false;
    /**
     * Set when a load-more reply is empty; it blocks getMoreConversations until a full load clears
     * it.
     */
    Boolean _areNoMore = false;
    /**
     * Counts the loads started, so that only the answer to the latest one is used.
     */
    private int loadCount = 0;

    ConversationsBaseAdapter(Context context, boolean isActive, boolean isUnread) {
        super(context, 0, new ArrayList<>());

        this.isActive = isActive;
        this.isUnread = isUnread;
    }

    public void getConversations() {
        this.loadData(false);
    }

    protected abstract void setProgressBarVisibility(boolean isVisibility);

    protected abstract void setEmptyDataVisibility();

    public MessageOverviewEntity getMessage(int position) {
        return super.getItem(position);
    }

    public boolean getIsUnread() {
        return this.isUnread;
    }

    /**
     * Changing the filter restarts loading from the first page.
     */
    public void setIsUnread(boolean isUnread) {
        this.isUnread = isUnread;

        this.loadData(false);
    }

    /**
     * True when the reply holds more rows than the list, or when any row within the reply's length
     * differs from the row at the same position in last message id, profile id or unread count.
     * Rows past the reply's length are not compared, so a list of 3 and a reply of 2 equal rows
     * give false.
     */
    private boolean isChange(MessageOverviewEntity[] list) {
        if (list.length > this.getCount()) {
            return true;
        }

        for (int i = 0; i < list.length; i++) {
            if (this.getMessage(i).lastMessageID != list[i].lastMessageID ||
                    !this.getMessage(i).profileId.equals(list[i].profileId) ||
                    this.getMessage(i).unreadCount != list[i].unreadCount) {
                return true;
            }
        }

        return false;
    }

    void getMoreConversations() {
        if (!_isRefreshing && !_areNoMore) {

            this.loadData(true);
        }
    }

    private void loadData(final Boolean isLoadMore) {
        // The callbacks compare this number with loadCount; a newer load raises loadCount, so a
        // reply to an older request returns at once.
        final int request = ++loadCount;
        _isRefreshing = true;

        this.setProgressBarVisibility(true);

        // A full reload empties the list at once, before the reply arrives, and pages again to
        // the end.
        if (!isLoadMore) {
            _areNoMore = false;
            clear();
        }

        // The offset sent is the current count plus one for load-more and -1 for a full load; e.g.
        // with 20 rows loaded the next page is asked for at 21.
        Conversations.getConversations(new DataCallback<MessageOverviewEntity[]>() {
            @Override
            public void onData(MessageOverviewEntity[] conversations) {
                if (request != loadCount) return;
                // A null or empty reply ends the load: after load-more it marks the end of paging,
                // after a full load it shows the empty placeholder through the subclass.
                if (conversations == null || conversations.length == 0) {
                    setProgressBarVisibility(false);
                    _isRefreshing = false;
                    if (isLoadMore) {
                        _areNoMore = true;
                    } else {
                        setEmptyDataVisibility();
                    }

                    return;
                }

                if (isLoadMore) {
                    addAll(conversations);
                } else {
                    // The list is replaced only when the reply differs from what is shown.
                    if (isChange(conversations)) {
                        if (getCount() > 0) {
                            clear();
                        }

                        if (conversations.length > 0) {
                            addAll(conversations);
                        }
                    }
                }

                setEmptyDataVisibility();
                setProgressBarVisibility(false);
                _isRefreshing = false;
            }

            @Override
            public void onError() {
                // A failure only stops the progress; the list and _areNoMore stay as they were, so
                // paging can be tried again.
                if (request != loadCount) return;
                setProgressBarVisibility(false);
                _isRefreshing = false;
            }
        }, isLoadMore ? this.getCount() + 1 : -1, this.isUnread, this.isActive);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Row view references a subclass fills once per inflated view and keeps in its tag.
     */
    public class Viewholder {
        public TextView unread;
        public SimpleDraweeView photo;
        public TextView displayName;
        public TextView lastMessage;
        public TextView timestamp;
        public ImageView staff;
        public ImageView admin;
        public ImageView gold;
    }

}
