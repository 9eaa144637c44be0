/*
 * Draws conversation rows on top of the loading and paging in ConversationsBaseAdapter, for a host
 * that implements ConversationsAdapterParent. Each row shows a photo, the display name, the last
 * message, an unread count and at most one badge icon. Binding the last row asks the base class
 * for the next page. The base class reports loading and empty state through the two overridden
 * hooks, which forward to the host's refresh layout and placeholder.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.messaging.MessageOverviewEntity;
import com.evrovan.nearbylive.data.utils.ServerImages;

public class ConversationsAdapter extends ConversationsBaseAdapter {
    /**
     * The host owning the refresh layout and the empty placeholder; only the two hooks use it.
     */
    private final ConversationsAdapterParent fragment;

    /**
     * The flags arrive as unread, active but the base constructor takes active, unread, so the
     * call passes them in swapped order to match.
     */
    public ConversationsAdapter(Context context, ConversationsAdapterParent fragment, boolean unread, boolean active) {
        super(context, active, unread);

        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageOverviewEntity item = getMessage(position);

        if (convertView == null) {
            LayoutInflater inflater =
                    LayoutInflater.from(getContext());

            convertView = inflater.inflate(R.layout.conversation_list_item, parent, false);

            Viewholder viewholder = new Viewholder();

            viewholder.photo = convertView.findViewById(R.id.photo);
            viewholder.photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());

            viewholder.unread = convertView.findViewById(R.id.unread);
            viewholder.displayName = convertView.findViewById(R.id.name);
            viewholder.staff = convertView.findViewById(R.id.staff);
            viewholder.gold = convertView.findViewById(R.id.gold);
            viewholder.lastMessage = convertView.findViewById(R.id.details);
            viewholder.timestamp = convertView.findViewById(R.id.timestamp);
            viewholder.admin = convertView.findViewById(R.id.admin);

            convertView.setTag(viewholder);
        }

        initializeView(item, (Viewholder) convertView.getTag());

        // reaching the last row loads the next page
        if (!_isRefreshing && position == getCount() - 1) {
            getMoreConversations();
        }

        return convertView;
    }

    private void initializeView(MessageOverviewEntity item, Viewholder viewholder) {
        // A count of zero or less hides the badge but keeps its space, so the row layout does not
        // shift.
        if (item.unreadCount > 0) {
            viewholder.unread.setText(Integer.toString(item.unreadCount));
            viewholder.unread.setVisibility(View.VISIBLE);
        } else {
            viewholder.unread.setVisibility(View.INVISIBLE);
        }

        viewholder.photo.setImageURI(ServerImages.getImageUri(item.photoId, 120));

        // The photo view also carries the photo id as its tag.
        viewholder.photo.setTag(item.photoId);

        // Badge precedence: the one fixed profile id gets the admin icon, then staff, then gold.
        // Every branch sets all three icons, so a recycled row never keeps an icon from its
        // previous conversation.
        if (item.profileId.equals("v_u0LCEDtHMfoPLEIfsJPQ")) {
            viewholder.admin.setVisibility(View.VISIBLE);
            viewholder.staff.setVisibility(View.GONE);
            viewholder.gold.setVisibility(View.GONE);
        } else if (item.isStaff) {
            viewholder.admin.setVisibility(View.GONE);
            viewholder.staff.setVisibility(View.VISIBLE);
            viewholder.gold.setVisibility(View.GONE);
        } else if (item.isGold) {
            viewholder.gold.setVisibility(View.VISIBLE);
            viewholder.admin.setVisibility(View.GONE);
            viewholder.staff.setVisibility(View.GONE);
        } else {
            viewholder.staff.setVisibility(View.GONE);
            viewholder.admin.setVisibility(View.GONE);
            viewholder.gold.setVisibility(View.GONE);
        }

        viewholder.lastMessage.setText(item.getLastMessage());

        viewholder.displayName.setText(item.displayName);
    }

    @Override
    protected void setProgressBarVisibility(boolean isVisibility) {
        SwipeRefreshLayout refreshLayout = this.fragment.getSwipeRefreshLayout();

        // The host may return null, in which case nothing shows progress.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(isVisibility);
        }
    }

    @Override
    protected void setEmptyDataVisibility() {
        // The placeholder is shown only when no rows are loaded.
        this.fragment.showEmptyDataPlaceholder(this.getCount() == 0);
    }


    /**
     * Implemented by the screen hosting the list so the adapter can drive its progress and empty
     * views.
     */
    public interface ConversationsAdapterParent {
        void showEmptyDataPlaceholder(boolean isVisible);

        SwipeRefreshLayout getSwipeRefreshLayout();
    }
}
