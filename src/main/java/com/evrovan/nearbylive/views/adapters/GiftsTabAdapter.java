/*
 * Lists the gifts a user has received, each as the gift image and the giver's display name.
 * Tapping the image opens the giver's profile in ViewProfileActivity. The list is taken from the
 * user entity at construction and read by position on each bind.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.entities.virtualextras.UserGiftEntity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;

import java.util.ArrayList;

public class GiftsTabAdapter extends NoDataBaseRecyclerViewAdapter<GiftsTabAdapter.GiftViewHolder> {
    public ArrayList<UserGiftEntity> gifts;
    public Context activity;

    public GiftsTabAdapter(ProfileEntity user, Context context) {
        // Refers to the same list object as user.gifts.
        gifts = user.gifts;
        activity = context;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }
    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_list_item, parent, false);
        return new GiftViewHolder(view);
    }
    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        // The image name is built from imageId, so imageId 12 yields a path ending in gift_12.png.
        holder.photo.setImageURI(Uri.parse("https://images.example/images/app/gifts/gift_"+ gifts.get(position).imageId+".png"));
        // A new listener is set on every bind and reads the position at click time through
        // getAdapterPosition, so a recycled holder opens the giver of the gift it now shows.
        holder.photo.setOnClickListener(v -> {
            Intent intent = new Intent(activity, ViewProfileActivity.class);
            // The giver's givenByDeviceId travels under the extra key "profileId".
            intent.putExtra("profileId", gifts.get(holder.getAdapterPosition()).givenByDeviceId);
            activity.startActivity(intent);
        });
        holder.sender.setText(gifts.get(position).givenByDisplayName);
    }


public final class GiftViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView photo;
    public TextView sender;
    public GiftViewHolder(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.photo);
        sender = itemView.findViewById(R.id.sender);
    }
    }

}
