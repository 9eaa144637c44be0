/*
 * Shows profiles from the Nearby, Online or Favorites list as list or grid rows and fetches them
 * page by page. getPeople or reloadSettings clears the rows and loads from the start. Binding the
 * last row in getView calls getMorePeople, which asks for the next page only while _loading and
 * _ended allow it. Each fetch turns the fragment's refresh spinner on and its callback turns it
 * off, and every result is appended through addAll, so rows stay in arrival order.
 */
package com.evrovan.nearbylive.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.PeopleSettings;
import com.evrovan.nearbylive.data.PeopleViews;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.fragments.PeopleFragment;

import java.util.ArrayList;

public class PeopleListAdapter extends ArrayAdapter<ProfileEntity> {

  private final PeopleViews _view;
  private final boolean _isGrid;
  private final PeopleFragment peopleFragment;
  /**
   * Filter values taken from the view's settings, rebuilt only by the constructor and
   * reloadSettings, and sent with every Nearby or Online request.
   */
  private PeopleSettings _settings;
  // A page is on its way, or the last page came back empty: binding the last row then asks for no
  // further page.
  private boolean _loading;
  /**
   * Cleared only by getPeople, so after an empty page no further page is asked for until the list
   * is reloaded from the start.
   */
  private boolean _ended;

  public PeopleListAdapter(Context context, PeopleViews view, PeopleFragment peopleFragment, boolean isGrid) {
    super(context, 0, new ArrayList<ProfileEntity>());
    _isGrid = isGrid;
    _view = view;
    _settings = new PeopleSettings(view);
    this.peopleFragment = peopleFragment;
  }

  /**
   * Rebuilds the settings for the same view so new filter choices take effect, then reloads from
   * the first page.
   */
  public void reloadSettings() {
    _settings = new PeopleSettings(_view);
    this.getPeople();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ProfileEntity entity = getItem(position);
    if (convertView == null) {
      int layout;
      if (_isGrid)
        layout = R.layout.people_grid_item;
      else
        layout = R.layout.people_list_item;
      convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
    }

    TextView name = convertView.findViewById(R.id.name);
    name.setText(entity.displayName);

    TextView femaleAge = convertView.findViewById(R.id.femaleAge);
    TextView maleAge = convertView.findViewById(R.id.maleAge);
    TextView unknownAge = convertView.findViewById(R.id.unknownAge);

    ImageView female = convertView.findViewById(R.id.female);
    ImageView male = convertView.findViewById(R.id.male);
    ImageView unknown = convertView.findViewById(R.id.unknown);

    // All six gender views start hidden so a recycled row keeps none of them from the person it
    // showed before; the switch then shows exactly one icon and age pair.
    female.setVisibility(View.GONE);
    male.setVisibility(View.GONE);
    unknown.setVisibility(View.GONE);

    femaleAge.setVisibility(View.GONE);
    maleAge.setVisibility(View.GONE);
    unknownAge.setVisibility(View.GONE);

    switch (entity.genderID) {

      case 2: // Male
        male.setVisibility(View.VISIBLE);
        maleAge.setVisibility(View.VISIBLE);
        maleAge.setText(entity.getAge());
        break;

      case 3: // Female
        female.setVisibility(View.VISIBLE);
        femaleAge.setVisibility(View.VISIBLE);
        femaleAge.setText(entity.getAge());
        break;

      // Any genderID other than 2 or 3, for example 0 or 1, shows the neutral icon and age.
      default:
        unknown.setVisibility(View.VISIBLE);
        unknownAge.setVisibility(View.VISIBLE);
        unknownAge.setText(entity.getAge());
        break;

    }

    TextView distance = convertView.findViewById(R.id.distance);
    distance.setText(entity.getDistance());
    // Online and Favorites rows get no last-online text here; for other views it is set, and the
    // lines below decide whether it shows.
    if (this._view != PeopleViews.Online && this._view != PeopleViews.Favorites) {
      TextView lastOnline = convertView.findViewById(R.id.lastonline);
      lastOnline.setText(entity.getLastOnlineString());
    }

    convertView.findViewById(R.id.online).setVisibility(entity.isOnline() ? View.VISIBLE : View.GONE);
    // Exactly one of the online marker and the last-online text shows: an online person gets the
    // marker, anyone else gets the text.
    convertView.findViewById(R.id.lastonline).setVisibility(entity.isOnline() ? View.GONE : View.VISIBLE);

    SimpleDraweeView photo = convertView.findViewById(R.id.photo);
    // Circles are applied only in list mode; grid rows keep the drawee's own shape, and since
    // _isGrid never changes a recycled row never needs undoing.
    if (!_isGrid) {
      photo.getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
    photo.setImageURI(ServerImages.getImageUri(entity.displayImageID, 600));

    // Pagination
    if (position == getCount() - 1) {
      // Binding row 19 of 20 leads to a request that passes 20 as its last argument.
      this.getMorePeople();
    }

    return convertView;
  }

  public void getPeople() {
    // Clearing first makes the fetched page replace the old rows instead of following them.
    if (this.getCount() > 0) {
      clear();
    }
    _ended = false;
    loadData(false);
  }

  void getMorePeople() {

    // Favorites are fetched whole, so only the other views page; the flags stop a second request
    // while one is out and any request after an empty page.
    if (this._view != PeopleViews.Favorites && !_loading && !_ended)
      loadData(true);
  }

  private void loadData(Boolean loadMore) {
    if (peopleFragment != null) {
      peopleFragment.getSwipeRefreshLayout().setRefreshing(true);
    }

    // Only Nearby and Online send the filters; the last argument is the number of rows already
    // held when loading more, and 0 otherwise.
    if ((this._view == PeopleViews.Nearby) || (this._view == PeopleViews.Online)) {
      _loading = true;
      People.getPeople(new DataCallback<ProfileEntity[]>() {
        @Override
        public void onData(ProfileEntity[] data) {
          if (peopleFragment != null) {
            peopleFragment.getSwipeRefreshLayout().setRefreshing(false);
          }
          _loading = false;
          _ended = data.length == 0;
          addAll(data);
        }

        @Override
        public void onError() {
          if (peopleFragment != null) {
            peopleFragment.getSwipeRefreshLayout().setRefreshing(false);
          }
          // A failed page leaves _ended as it was, so the next bind of the last row tries again.
          _loading = false;
          Log.e("PEOPLE", "Unable to load people.");
        }
      }, _settings.getGenderPreferenceId(), _settings.getMinAge(), _settings.getMaxAge(),
          _settings.isOnlyWithPhotos(), _settings.isOnlyWithName(), _settings.getName(),
          _settings.getLastConnected(), loadMore ? this.getCount() : 0);
    } else if (this._view == PeopleViews.Favorites) {
      // Favorites come in one request with no filters or count and without touching _loading or
      // _ended.
      People.getFavorites(new DataCallback<ProfileEntity[]>() {
        @Override
        public void onData(ProfileEntity[] data) {
          if (peopleFragment != null) {
            peopleFragment.getSwipeRefreshLayout().setRefreshing(false);
          }
          addAll(data);
        }

        @Override
        public void onError() {
          if (peopleFragment != null) {
            peopleFragment.getSwipeRefreshLayout().setRefreshing(false);
          }
          Log.e("PEOPLE", "Unable to load people.");
        }
      });
    }
  }

}
