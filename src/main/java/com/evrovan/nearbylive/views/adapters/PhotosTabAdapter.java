/*
 * Shows a profile's photo ids as thumbnails in a RecyclerView and opens ImageDialogActivity for
 * the tapped one. The adapter keeps a reference to the profile's own photos list, so its size and
 * contents are read from that list each time.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;

import java.util.ArrayList;

public class PhotosTabAdapter extends NoDataBaseRecyclerViewAdapter<PhotosTabAdapter.PhotoViewHolder> {

    public ArrayList<String> photos;
    public Context activity;

    public PhotosTabAdapter(ProfileEntity profileEntity, Context activity) {
        this.photos = profileEntity.photos;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public PhotosTabAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photos_list_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {

        // Each photo id is turned into an image address with 200 as the size argument, and is also
        // stored as the view's tag.
        holder.photo.setImageURI(ServerImages.getImageUri(photos.get(position), 200));
        holder.photo.setTag(photos.get(position));

        // The listener reads the id back from the tag, so a reused holder opens the photo it is
        // bound to now, passed as the "id" extra.
        holder.photo.setOnClickListener(v -> {
            String id = (String) v.getTag();
            Intent intent = new Intent(activity, ImageDialogActivity.class);
            intent.putExtra("id", id);
            activity.startActivity(intent);
        });
    }

    /**
     * ViewHolder class to optimize layout inflaters.
     */
    public final class PhotoViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView photo;

        public PhotoViewHolder(View view) {
            super(view);
            photo = view.findViewById(R.id.photo);
        }
    }
}
