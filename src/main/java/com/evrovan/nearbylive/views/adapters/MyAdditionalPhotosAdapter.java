/*
 * Shows the signed-in profile's additional photos, reading the photo IDs directly from the current
 * session profile. Each row loads its photo at size 400 and opens a modal popup on tap. The
 * popup's View item opens ImageDialogActivity with the photo ID. Its Delete item asks Account to
 * remove the photo, then re-reads the session list and redraws. UpdatePhotos must be called after
 * the profile's photo list is replaced for the rows to follow.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;

import java.util.ArrayList;

public class MyAdditionalPhotosAdapter extends BaseAdapter {
    Context context;
    private final LayoutInflater layoutInflater;
    private ArrayList<String> images;

    public MyAdditionalPhotosAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // Holds the session's list object itself, so changes made to that list show on the next
        // notify.
        images = Session.getCurrent().profile.photos;
    }

    public void UpdatePhotos() {
        images = Session.getCurrent().profile.photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when a photo is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // New rows get a ViewHolder stored as the tag; reused rows take it back from the tag
            // below.
            convertView = layoutInflater.inflate(R.layout.photos_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.photo = convertView.findViewById(R.id.photo);
            convertView.setTag(viewHolder);
        }
        initializeViews((String) getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final String imageID, final ViewHolder holder) {
        holder.photo.setImageURI(ServerImages.getImageUri(imageID, 400));

        // A new popup is built on every bind, and its lambdas capture this row's image ID.
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        String[] data = new String[]{
                "View",
                "Delete"
        };
        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.listpopupitem, data);

        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(holder.photo);
        popupWindow.setWidth(320);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setModal(true);


        holder.photo.setOnClickListener(v -> popupWindow.show());

        popupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // Positions follow the data array: 0 is View and 1 is Delete, so the two must be
            // reordered together.
            switch (position) {
                case 0:
                    popupWindow.dismiss();
                    Intent intent = new Intent(context, ImageDialogActivity.class);
                    intent.putExtra("id", imageID);
                    context.startActivity(intent);
                    break;
                case 1:
                    popupWindow.dismiss();
                    Account.removeAdditionalPhoto(imageID);
                    // Re-reads the session's photo list and redraws all rows.
                    UpdatePhotos();
                    break;
            }
        });
    }

    class ViewHolder {
        private SimpleDraweeView photo;
    }
}
