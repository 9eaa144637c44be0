/*
 * Lists blocked profiles by display name in a one-line platform list item, backed by the list
 * given to the constructor.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrovan.nearbylive.data.entities.BlockedProfileEntity;

import java.util.List;

public class BlockListAdapter extends ArrayAdapter<BlockedProfileEntity> {
    private final LayoutInflater layoutInflater;

    /**
     * textViewResourceId goes only to ArrayAdapter; getView always inflates the platform's
     * single-text layout and fills its text1 view.
     */
    public BlockListAdapter(Context context, int textViewResourceId, List<BlockedProfileEntity> objects) {
        super(context, textViewResourceId, objects);

        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(android.R.id.text1);

            convertView.setTag(viewHolder);
        }

        BlockedProfileEntity item = getItem(position);

        initializeViews(item, (ViewHolder) convertView.getTag());

        return convertView;
    }

    private void initializeViews(final BlockedProfileEntity object, ViewHolder holder) {
        holder.name.setText(object.displayName);
    }

    @Override
    public void remove(BlockedProfileEntity tag) {
        super.remove(tag);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView name;
    }
}
