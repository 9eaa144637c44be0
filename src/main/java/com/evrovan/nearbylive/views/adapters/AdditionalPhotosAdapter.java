/*
 * Shows a list of photo ids as images fetched through ServerImages. Tapping a photo opens a popup
 * that either opens ImageDialogActivity for that id or deletes the photo. The adapter starts with
 * an empty list. Each bind gives the row a new popup and listeners that close over that row's
 * photo id.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ImageDialogActivity;

import java.util.ArrayList;

public class AdditionalPhotosAdapter extends ArrayAdapter<String>
{
    Context context;
    private final LayoutInflater layoutInflater;

    public AdditionalPhotosAdapter(Context context)
    {
        super(context, 0, new ArrayList<String>());

        this.context = context;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates only when there is no view to reuse; a recycled view keeps its holder in the
        // tag.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.photos_list_item, null);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.photo = convertView.findViewById(R.id.photo);

            convertView.setTag(viewHolder);
        }

        String item = getItem(position);

        initializeViews(item, (ViewHolder) convertView.getTag());

        return convertView;
    }

    /**
     * Runs on every bind, so a recycled view gets a new popup and click listener for the new photo
     * id, replacing the ones from its previous row.
     */
    private void initializeViews(String photoId, ViewHolder holder)
    {
        holder.photo.setImageURI(ServerImages.getImageUri(photoId, 400));

        final ListPopupWindow popup = new ListPopupWindow(context);
        final String[] options = new String[]{"View", "Delete"};
        popup.setAdapter(new ArrayAdapter<>(context, R.layout.listpopupitem, options));
        popup.setAnchorView(holder.photo);
        popup.setWidth(320);
        popup.setHeight(ListPopupWindow.WRAP_CONTENT);

        popup.setModal(true);

        holder.photo.setOnClickListener(v -> popup.show());

        // pos indexes the options array: 0 is "View", 1 is "Delete".
        popup.setOnItemClickListener((p, v, pos, id) ->
        {
            switch (pos)
            {
                case 0:
                    Intent openIntent = new Intent(context, ImageDialogActivity.class);
                    // Hands the photo id to ImageDialogActivity under the key "id".
                    openIntent.putExtra("id", photoId);
                    context.startActivity(openIntent);
                    popup.dismiss();
                    break;

                case 1:
                    // Removes the photo through Account by id and takes its row out of the grid.
                    Account.removeAdditionalPhoto(photoId);
                    // ArrayAdapter.remove drops the first equal string from the list and refreshes
                    // the view.
                    remove(photoId);
                    Toast.makeText(context, "Photo Removed", Toast.LENGTH_SHORT).show();
                    popup.dismiss();
                    break;
            }
        });
    }

    class ViewHolder
    {
        private SimpleDraweeView photo;
    }
}
