/*
 * Lists system notifications for one tab of NotificationsFragment and pages them in from the
 * server. getNotifications clears the list and loads the first page. Binding the last row calls
 * getMoreNotifications, which requests the page after the last shown messageID. loadData maps the
 * fragment's current view to a type and category pair and drives the refresh spinner; its callback
 * appends results and toggles the empty placeholder. loadCount, loading and areNoMore are shared
 * by these calls and the callbacks, so stale answers are dropped and paging stops once a later
 * page is empty.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.notifications.SystemMessage;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.views.fragments.NotificationsFragment;

import java.util.ArrayList;

public class NotificationsAdapter extends ArrayAdapter<SystemMessage> {
    private final Context context;
    /**
     * Taken once at construction, so an adapter always loads the same tab.
     */
    private final NotificationsFragment.NotificationViews currentView;
    private final LayoutInflater layoutInflater;
    private final NotificationsFragment fragment;
    /**
     * Set by an empty later page and cleared by the next answer to an initial load.
     */
    private boolean areNoMore = false;
    /**
     * Counts the loads started, so that only the answer to the latest one is used; loading stays
     * true until that answer arrives.
     */
    private int loadCount = 0;
    private boolean loading = false;

    public NotificationsAdapter(NotificationsFragment fragment, Context context) {
        super(context, 0, new ArrayList<>());
        this.currentView = fragment.getCurrentView();

        this.fragment = fragment;

        this.context = context;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.notification_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.item = convertView.findViewById(R.id.item);
            viewHolder.photo = convertView.findViewById(R.id.photo);
            viewHolder.defaultImage = convertView.findViewById(R.id.default_image);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.timestamp = convertView.findViewById(R.id.timestamp);
            viewHolder.details = convertView.findViewById(R.id.details);
            viewHolder.unread = convertView.findViewById(R.id.unread);
            convertView.setTag(viewHolder);
        }
        SystemMessage message = getItem(position);
        initializeViews(message, (ViewHolder) convertView.getTag());
        // Binding the last row asks for the next page; the guards in getMoreNotifications keep
        // repeated binds from sending extra requests.
        if (position == (getCount() - 1)) {
            getMoreNotifications();
        }
        return convertView;
    }

    private void initializeViews(final SystemMessage message, final ViewHolder holder) {

        holder.name.setText(message.messageText);

        // The photo is used only when the image ID is longer than 3 characters, and it is passed
        // to the view as a URI string; otherwise the default image shows.
        if (message.imageID != null && message.imageID.length() > 3) {

            holder.photo.setVisibility(View.VISIBLE);
            holder.defaultImage.setVisibility(View.GONE);
            holder.photo.setImageURI(message.imageID);

        } else {
            holder.photo.setVisibility(View.GONE);
            holder.defaultImage.setVisibility(View.VISIBLE);
        }

        holder.timestamp.setText(message.getTimestampString());

        if (message.details != null && message.details.length() > 0) {
            holder.details.setVisibility(View.VISIBLE);
            holder.details.setText(message.details);
        } else
            holder.details.setVisibility(View.GONE);


        // Only rows whose primary button has text are clickable. The else branch clears the
        // listener because a recycled view may still carry one.
        if (message.primaryButton != null && message.primaryButton.text != null && message.primaryButton.text.length() > 0) {
            holder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View viewable) {
                    if (Session.getHasSession())
                        Session.getCurrent().getNotificationStatusManager().setNotificationRead(message.messageID);

                    // The unread marker is hidden at once, even though the read status is stored
                    // only when a session exists.
                    holder.unread.setVisibility(View.GONE);
                    message.primaryButton.click(fragment.getActivity(), fragment.getActivity());

                }
            });
        } else
            holder.item.setOnClickListener(null);

        // Without a session the unread marker is always visible.
        if (Session.getHasSession() && Session.getCurrent().getNotificationStatusManager().hasReadNotification(message.messageID)) {
            holder.unread.setVisibility(View.GONE);
        } else
            holder.unread.setVisibility(View.VISIBLE);

    }

    /**
     * Clears the list and reloads from the first page. The answer to a load still pending is
     * dropped.
     */
    public void getNotifications() {
        // Clearing first makes the cursor computed in loadData -1.
        if (getCount() > 0)
            clear();
        loadData(true);
    }

    /**
     * Once a later page comes back empty, no more pages are requested until the next initial load.
     * No page is requested while a load is pending.
     */
    public void getMoreNotifications() {
        if (!areNoMore && !loading)
            loadData(false);
    }

    private void loadData(boolean initial) {
        // Tags this request. If load 1 is pending and a refresh starts load 2, loadCount becomes
        // 2; load 1's answer then sees 1 != 2 and returns, and loading stays true until load 2
        // answers.
        final int request = ++loadCount;
        loading = true;
        fragment.getSwipeRefreshLayout().setRefreshing(true);
        // Defaults of 5 and 2; Props overrides only the category, so it keeps type 5.
        int notificationType = 5;
        int notificationCategory = 2;
        switch (currentView) {
            case Following:
                notificationType = 6;
                notificationCategory = 7;
                break;
            case Comments:
                notificationType = 9;
                notificationCategory = -1;
                break;
            case GiftsAndPoints:
                notificationType = 1;
                notificationCategory = 2;
                break;
            case ProfileViews:
                notificationType = 8;
                notificationCategory = -1;
                break;
            case Props:
                notificationCategory = -1;
                break;
            // Any other view sends -1 for both values.
            default:
                notificationType = -1;
                notificationCategory = -1;
                break;
        }
        // The cursor is the last row's messageID, or -1 for an empty list, taken when the request
        // is sent.
        Account.getSystemNotifications(new DataCallback<SystemMessage[]>() {
            @Override
            public void onData(final SystemMessage[] data) {

                if (request != loadCount) return;
                loading = false;

                // Only an empty later page stops paging; an empty initial page leaves areNoMore
                // false.
                if (data.length == 0 && !initial) {
                    areNoMore = true;
                }

                // Appends after the rows already shown; ArrayAdapter then notifies the list.
                addAll(data);

                fragment.getSwipeRefreshLayout().setRefreshing(false);

                if (getCount() == 0) {
                    fragment.showEmptyDataPlaceholder(true);
                } else {
                    fragment.showEmptyDataPlaceholder(false);
                }

                // An initial answer turns paging back on even if the page was empty.
                if (initial) {
                    areNoMore = false;
                }
            }

            @Override
            public void onError() {
                // An error stops the spinner and leaves areNoMore unchanged, so the next bind of
                // the last row can try again.
                if (request != loadCount) return;
                loading = false;
                fragment.getSwipeRefreshLayout().setRefreshing(false);
            }
        }, (getCount() > 0) ? getItem(getCount() - 1).messageID : -1, initial, notificationType, notificationCategory);
    }

    class ViewHolder {
        private RelativeLayout item;
        private SimpleDraweeView photo;
        private ImageView defaultImage;
        private TextView name;
        private TextView timestamp, details, unread;
    }
}
