/*
 * Lists the profiles tied to one user as rows of photo and name: either the profiles that
 * favorited the user or the ones the user has favorited. The constructor picks that list once.
 * Binding reads it by position. Tapping a row opens ViewProfileActivity for that row's profile,
 * using the profiles list and context held by the adapter.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;

import java.util.ArrayList;

public class FollowersAdapter extends NoDataBaseRecyclerViewAdapter<FollowersAdapter.ViewHolder> {
    /**
     * Refers to the same list object as the chosen field of the user, not a copy.
     */
    public ArrayList<ProfileEntity> profiles;
    public Context activity;

    public FollowersAdapter(ProfileEntity user, Context context, AdapterType type) {
        // Any type other than Followers, which here means only Following, takes the user's
        // favorites list.
        profiles = type == AdapterType.Followers ? user.favoritedBy : user.favorites;
        activity = context;
    }
    public enum AdapterType {
        Followers, Following
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_item, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The image is requested at size 120 through ServerImages; both views are set on every
        // bind, so a recycled holder shows the profile at its new position.
        holder.photo.setImageURI(ServerImages.getImageUri(profiles.get(position).displayImageID, 120));
        holder.name.setText(profiles.get(position).displayName);
    }


public final class ViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView photo;
    public TextView name;
    public ViewHolder(View itemView) {
        super(itemView);
        // The listener looks up the profile at click time through getAdapterPosition, so it
        // follows whatever row the holder shows; it reads the outer adapter's profiles and
        // activity, which is why the holder is an inner class.
        itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, ViewProfileActivity.class);
            // The profile's deviceProfileID travels under the extra key "profileId".
            intent.putExtra("profileId", profiles.get(getAdapterPosition()).deviceProfileID);
            activity.startActivity(intent);
        });
        photo = itemView.findViewById(R.id.photo);
        name = itemView.findViewById(R.id.name);
    }
    }

}
