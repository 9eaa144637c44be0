/*
 * Shows a scrolling list of one profile's recent posts inside a profile tab, reusing the stream
 * layout with its floating button and empty-state view hidden. The profile id travels from
 * newInstance through the fragment arguments into onCreate. onCreateView then hands it to a
 * StreamListAdapter, which is asked to load posts on creation, on pull-to-refresh and on
 * refresh(). All loading goes through that adapter, so onCreateView must have run before refresh()
 * is called.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.views.NoStreamPostsView;
import com.evrovan.nearbylive.views.adapters.StreamListAdapter;

public class ViewProfileRecentActivityTabFragment extends ProfileFragment implements Refreshable {
    private SwipeRefreshLayout swipeRefreshLayout;
    private StreamListAdapter listAdapter;
    /**
     * Key shared by newInstance and onCreate for the profile id stored in the arguments bundle.
     */
    public static final String ARG_PROFILE_ID = "profile_id";
    private String profileId;

    // newInstance constructor for creating fragment with arguments
    public static ViewProfileRecentActivityTabFragment newInstance(String profileId) {
        ViewProfileRecentActivityTabFragment fragment = new ViewProfileRecentActivityTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing key yields an empty id rather than null.
        profileId = args.getString(ARG_PROFILE_ID, "");
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null until onCreateView has inflated the layout.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }


    @Override
    public void SetProfile(ProfileEntity entity) {
        //this is not needed
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View activityMain = inflater.inflate(R.layout.fragment_stream, group, false);
        // we want to hide the float button here.
        FloatingActionButton fabButton = activityMain.findViewById(R.id.fab);
        fabButton.setVisibility(View.GONE);
        NoStreamPostsView noPostsView = activityMain.findViewById(R.id.empty_data);
        noPostsView.setVisibility(View.GONE);

        RecyclerView listView = activityMain.findViewById(R.id.listView);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = activityMain.findViewById(R.id.swipe_refresh_layout);
        // set the reload
        swipeRefreshLayout.setOnRefreshListener(() -> {
            listAdapter.getPosts();
        });
        // The adapter receives this fragment, the host activity and the profile id that selects
        // whose posts are loaded.
        listAdapter = new StreamListAdapter(this, getActivity(), profileId);
        listView.setAdapter(listAdapter);

        // Starts the first load as soon as the view is built, without waiting for a pull gesture.
        listAdapter.getPosts();
        return activityMain;
    }

    @Override
    public void refresh() {
        listAdapter.getPosts();
    }
}
