/*
 * Shows a grid of people for the Nearby, Online or Favorites view, picked from the section
 * argument, with the data loaded by a PeopleListAdapter through getPeople on view creation, on the
 * swipe gesture and on a global refresh. Tapping a cell logs a "select_content" event and opens
 * ViewProfileActivity for that profile's deviceProfileID. Sections 0 and 1 get a filter menu that
 * opens PeopleSearchSettingsActivity; the flag set there makes the next onResume call
 * reloadSettings on the adapter.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.PeopleViews;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.views.activities.BaseActivity;
import com.evrovan.nearbylive.views.activities.PeopleSearchSettingsActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.adapters.PeopleListAdapter;

public class PeopleFragment extends GlobalRefreshFragment implements AdapterView.OnItemClickListener {

    @Override
    protected void onRefreshRequested() {
        try {
            // The adapter is created in onCreateView, so a refresh before then is skipped; any
            // exception from loading is swallowed.
            if (listAdapter != null){
                listAdapter.getPeople();
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private PeopleListAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * adShowing shifts click positions by one in onItemClick; isChangingSettings links the filter
     * launch to the next onResume.
     */
    private boolean isChangingSettings = false, adShowing = false;
    /**
     * Sent by name to the settings screen; reassigned from the section in onCreateView.
     */
    private PeopleViews peopleViews = PeopleViews.Nearby;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PeopleFragment newInstance(int sectionNumber) {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        // Turns the 1-based section number into the 0-based value stored: newInstance(1) stores 0
        // (Nearby), newInstance(3) stores 2 (Favorites).
        args.putInt(ARG_SECTION_NUMBER, sectionNumber - 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.filter:

                // Marks that the filter screen was opened so onResume reloads settings once, then
                // clears the flag.
                isChangingSettings = true;

                Intent i = new Intent(getActivity(), PeopleSearchSettingsActivity.class);
                i.putExtra("CURRENT_VIEW", peopleViews.name());
                startActivity(i);

                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isChangingSettings) {
            isChangingSettings = false;
            // listAdapter is set in onCreateView, which runs before onResume for a fragment with a
            // view.
            listAdapter.reloadSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sections 0 and 1 request an options menu, so Favorites (2) never gets the filter
        // item.
        if (getArguments().getInt(ARG_SECTION_NUMBER, 0) < 2) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_people, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Integer nSection = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        Log.d("SECTION", String.format("%1$s", nSection));

        // Any section other than 0, 1 or 2 keeps Nearby and logs no screen name.
        peopleViews = PeopleViews.Nearby;

        switch (nSection) {
            case 0:
                ((BaseActivity)getActivity()).SetCurrentScreen("People - Nearby", null);
                peopleViews = PeopleViews.Nearby;
                break;
            case 1:
                ((BaseActivity)getActivity()).SetCurrentScreen("People - Online", null);
                peopleViews = PeopleViews.Online;
                break;
            case 2:
                ((BaseActivity)getActivity()).SetCurrentScreen("People - Favorites", null);
                peopleViews = PeopleViews.Favorites;
                break;
        }

        View rootView = inflater.inflate(R.layout.fragment_people, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        listAdapter = new PeopleListAdapter(getActivity(), peopleViews, this, true);

        GridView gridView = rootView.findViewById(R.id.gridView);
        ListView listView = rootView.findViewById(R.id.listView);

        // Only the grid is used; the list view in the layout stays hidden.
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        ViewCompat.setNestedScrollingEnabled(gridView, true);

        gridView.setAdapter(listAdapter);
        gridView.setOnItemClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            listAdapter.getPeople();
        });

        // Only a NullPointerException from the first load is caught, and it is just logged.
        try {
            listAdapter.getPeople();
        }
        catch (NullPointerException ex) {
            Log.e("listAdapter", ex.toString());
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ProfileEntity profileEntity;

        // When adShowing is true the adapter index is one less than the grid position: tapping
        // position 3 opens item 2.
        if (adShowing) {
            profileEntity = listAdapter.getItem(position - 1);
        }
        else {
            profileEntity = listAdapter.getItem(position);
        }

        // Analytics event carrying the tapped profile's id, sent before the profile screen opens.
        Bundle params = new Bundle();
        params.putString("content_type", "profile");
        params.putString("item_id", profileEntity.deviceProfileID);
        ((BaseActivity)getActivity()).LogEvent("select_content", params);

        Intent i = new Intent(getActivity(), ViewProfileActivity.class);
        i.putExtra("profileId", profileEntity.deviceProfileID);
        startActivity(i);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
