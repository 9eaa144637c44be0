/*
 * Lists profile fields as rows, with each field's name in the header view and its value in the
 * value view.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.extensions.ProfileFieldEntity;

import java.util.ArrayList;

public class ProfileFieldAdapter extends ArrayAdapter<ProfileFieldEntity> {

  private final LayoutInflater layoutInflater;

  public ProfileFieldAdapter(Context context) {
    super(context, 0, new ArrayList<ProfileFieldEntity>());
    layoutInflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // New rows are inflated without a parent and carry a holder in their tag, so recycled rows
    // skip both view lookups.
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.additional_profile_field_list_item, null);
      ViewHolder holder = new ViewHolder();
      holder.header = convertView.findViewById(R.id.header);
      holder.value = convertView.findViewById(R.id.value);
      convertView.setTag(holder);
    }
    // Every bind, whether the row is new or recycled, rewrites both texts from the item at this
    // position.
    initializeViews(getItem(position), (ViewHolder) convertView.getTag());
    return convertView;
  }

  private void initializeViews(ProfileFieldEntity object, ViewHolder holder) {
    holder.header.setText(object.name);
    holder.value.setText(object.value);
  }

  class ViewHolder {
    private TextView header;
    private TextView value;
  }
}
