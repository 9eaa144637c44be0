/*
 * Lists the users who gave props to a post, each with a round photo and a name that opens their
 * profile. The fragment calls getPropUsers; its callback replaces the list, then updates the
 * fragment's progress bar, empty placeholder and prop count. getView recycles rows through a
 * holder that is created once per inflated row.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.fragments.PostPropsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PropUsersAdapter extends BaseAdapter {

  private PostPropsFragment fragment;
  /**
   * Starts empty and is never null, so getCount is 0 before the first answer.
   */
  private List<ProfileEntity> objects = new ArrayList<>();
  private LayoutInflater layoutInflater;

  public PropUsersAdapter(Context context, PostPropsFragment fragment) {
    this.fragment = fragment;
    layoutInflater = LayoutInflater.from(context);
  }

  public void getPropUsers(int postID) {

    Stream.getPostPropList(new DataCallback<ProfileEntity[]>() {
      @Override
      public void onData(ProfileEntity[] data) {
        // Clearing before adding makes each answer replace the list instead of growing it.
        objects.clear();
        Collections.addAll(objects, data);
        notifyDataSetChanged();
        fragment.getProgressBar().setVisibility(View.GONE);
        // An empty answer shows the fragment's empty placeholder and any other answer hides it;
        // the prop count is set from the same length.
        if (data.length == 0) {
          fragment.emptyData.setVisibility(View.VISIBLE);
        } else {
          fragment.emptyData.setVisibility(View.GONE);
        }
        fragment.setPropCount(data.length);

      }

      @Override
      public void onError() {
        // On failure only the progress bar is hidden; rows, placeholder and count stay as they
        // were.
        fragment.getProgressBar().setVisibility(View.GONE);
      }
    }, postID);

  }

  @Override
  public int getCount() {
    return objects.size();
  }

  @Override
  public ProfileEntity getItem(int position) {
    return objects.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are just positions, so they are not tied to a particular user across reloads.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.prop_user_list_item, null);
      convertView.setTag(new ViewHolder(convertView));
    }
    initializeViews(getItem(position), (ViewHolder) convertView.getTag());
    return convertView;

  }

  private void initializeViews(final ProfileEntity object, ViewHolder holder) {

    holder.txt.setText(object.displayName);
    // The image address is built from the display image id with 120 as the size argument.
    holder.photo.setImageURI(ServerImages.getImageUri(object.displayImageID, 120));

    // A new listener is set on each bind, so a recycled row opens the profile of the person it now
    // shows, sending deviceProfileID as "profileId".
    holder.container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ViewProfileActivity.class);
        intent.putExtra("profileId", object.deviceProfileID);
        fragment.startActivity(intent);
      }
    });

  }

  protected class ViewHolder {
    private SimpleDraweeView photo;
    private TextView txt;
    private ConstraintLayout container;

    public ViewHolder(View convertView) {
      photo = convertView.findViewById(R.id.photo);
      // Rounding is set once here, since every row's photo is drawn as a circle.
      photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());
      txt = convertView.findViewById(R.id.txt);
      container = convertView.findViewById(R.id.container);
    }
  }
}
