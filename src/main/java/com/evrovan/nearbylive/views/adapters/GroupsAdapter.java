/*
 * Fills a group list for GroupsFragment from either a keyword search or the user's own group
 * status. search and getMyGroups each show the fragment's progress wheel and fetch through Groups.
 * On data, they replace the whole list, set the empty-data placeholder from the result count,
 * redraw and hide the wheel. Each row shows name, photo and an unread marker, and tapping it opens
 * GroupStreamActivity for that group. Both loaders clear the same list, so whichever reply arrives
 * last decides what is shown.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.groups.ContextualGroupEntity;
import com.evrovan.nearbylive.data.entities.groups.GroupsStatusEntity;
import com.evrovan.nearbylive.data.entities.groups.IGroup;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Groups;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.GroupStreamActivity;
import com.evrovan.nearbylive.views.fragments.GroupsFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewholder> {

    /**
     * Holds IGroup items from either source type; each loader clears it before adding.
     */
    private ArrayList<IGroup> _groups = new ArrayList<>();
    /**
     * Receives progress-wheel and placeholder updates from both loaders.
     */
    private GroupsFragment _fragment;

    public GroupsAdapter(GroupsFragment fragment) {
        _fragment = fragment;
    }

    @Override
    public GroupViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new GroupViewholder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewholder holder, int position) {
        IGroup group = _groups.get(position);

        holder.displayName.setText(group.getName());
        // The photo is requested through ServerImages at size 200.
        holder.photo.setImageURI(ServerImages.getImageUri(group.getPhotoId(), 200));
        if (group.getIsUnread()) {
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        // The id is stored on the holder so the click listener, set once in the constructor, opens
        // the group the row shows now rather than the one it first showed.
        holder.groupId = group.getId();
    }

    public class GroupViewholder extends RecyclerView.ViewHolder {
        public TextView unread;
        public SimpleDraweeView photo;
        public TextView displayName;
        public String groupId;

        public GroupViewholder(View itemView) {
            super(itemView);
            unread = itemView.findViewById(R.id.unread);
            photo = itemView.findViewById(R.id.photo);
            displayName = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row view's own context builds and starts the intent.
                    Intent intent = GroupStreamActivity.getIntent(itemView.getContext(), groupId);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return _groups.size();
    }


    public void search(String keyBuffer) {
        _fragment.showPrograssWheel(true);
        // Results arrive in onData; the search key is passed as the last argument.
        Groups.getGroups(new DataCallback<ContextualGroupEntity[]>() {
            @Override
            public void onData(ContextualGroupEntity[] entitys) {
                _groups.clear();
                // An empty result leaves the list cleared and shows the placeholder, while a
                // non-empty one fills the list and hides it.
                if (entitys.length > 0) {
                    _groups.addAll(Arrays.asList(entitys));
                    _fragment.showEmptyDataPlaceholder(false);

                } else {
                    _fragment.showEmptyDataPlaceholder(true);
                }
                // Every row is redrawn because the whole list was replaced.
                GroupsAdapter.this.notifyDataSetChanged();
                _fragment.showPrograssWheel(false);
            }

            @Override
            public void onError() {
                // On error only the wheel is hidden; the list and the placeholder keep their
                // previous state.
                _fragment.showPrograssWheel(false);
            }
        }, keyBuffer);
    }

    public void getMyGroups() {
        _fragment.showPrograssWheel(true);
        Groups.getMyGroupStatus(new DataCallback<GroupsStatusEntity>() {
            @Override
            public void onData(GroupsStatusEntity entity) {
                _groups.clear();
                // The status entries go into the list directly as IGroup items, with the same
                // placeholder rule as search.
                if (entity.groupsstatus.size() > 0) {
                    _groups.addAll(entity.groupsstatus);
                    _fragment.showEmptyDataPlaceholder(false);
                } else {
                    _fragment.showEmptyDataPlaceholder(true);
                }
                GroupsAdapter.this.notifyDataSetChanged();
                _fragment.showPrograssWheel(false);
            }

            @Override
            public void onError() {
                _fragment.showPrograssWheel(false);
            }
        });
    }
}
