/*
 * Shows the signed-in profile's additional photos in a grid, with the layout's own toolbar
 * installed as the activity's action bar and its back icon finishing the activity. getPhotos
 * fetches the profile for the session's deviceProfileID through People.getProfile and fills one
 * AdditionalPhotosAdapter created per view. Pull-to-refresh clears that adapter and calls
 * getPhotos again, and the refresh spinner is switched on at the start of each load and off in
 * both callback paths.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.views.adapters.AdditionalPhotosAdapter;

public class MyProfileMoreFragment extends BaseFragment {

    private GridView photosList;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static MyProfileMoreFragment newInstance() {
        return new MyProfileMoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the fragment instance across configuration changes, so its fields survive when the
        // activity is recreated.
        setRetainInstance(true);

        View myProfileView = inflater.inflate(R.layout.fragment_myprofile_more, container, false);

        final Toolbar toolbar = myProfileView.findViewById(R.id.toolbar);
        swipeRefreshLayout = myProfileView.findViewById(R.id.swipe_refresh_layout);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("Additional Photos");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener((View v) -> {
            getActivity().finish();
        });

        photosList = myProfileView.findViewById(R.id.photosGrid);
        // The initial load and the refresh listener share this adapter, so the clear in the
        // refresh listener is what keeps photos from being added twice.
        AdditionalPhotosAdapter photosAdapter = new AdditionalPhotosAdapter(getActivity());

        swipeRefreshLayout.setOnRefreshListener(() -> {
            photosAdapter.clear();
            getPhotos(myProfileView, photosAdapter);
        });

        getPhotos(myProfileView, photosAdapter);

        return myProfileView;
    }

    private void getPhotos(View rootView, AdditionalPhotosAdapter photosAdapter) {
        // Shown for the whole request; both onData and onError switch it off.
        swipeRefreshLayout.setRefreshing(true);

        String deviceProfileId = Session.getCurrent().profile.deviceProfileID;
        People.getProfile(new DataCallback<ProfileEntity>() {
            @Override
            public void onData(ProfileEntity profile) {
                try {
                    // A null profile and any exception while filling the grid both hide the grid
                    // and show the "nodata" placeholder, until a later load shows the grid again.
                    if (profile != null) {
                        for (int i = 0; i < profile.photos.size(); i++) {
                            photosAdapter.add(profile.photos.get(i));
                        }
                        // The adapter is attached after the photos are added, so the grid draws
                        // the complete list.
                        photosList.setAdapter(photosAdapter);
                        photosList.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
                    }
                    else {
                        photosList.setVisibility(View.GONE);
                        rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex) {
                    photosList.setVisibility(View.GONE);
                    rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                }

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError() {
                // On error the grid and the placeholder keep whatever visibility the previous load
                // left.
                Log.e("PROFILE", "Unable to load profile.");
                swipeRefreshLayout.setRefreshing(false);
            }
        }, deviceProfileId, false);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
