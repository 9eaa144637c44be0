/*
 * Shows one section of a profile (extra fields, photos, gifts, followers or following) in a
 * RecyclerView. The tab number comes from the arguments. The profile comes from the
 * activity-scoped ViewProfileViewModel, so every tab fragment of one activity reads the same
 * profile LiveData. onCreateView only finds the list and the empty-state label. Each profile
 * delivery then picks an adapter and a layout manager by tab and installs them.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.viewmodels.ViewProfileViewModel;
import com.evrovan.nearbylive.views.adapters.AdditionalFieldsTabAdapter;
import com.evrovan.nearbylive.views.adapters.FollowersAdapter;
import com.evrovan.nearbylive.views.adapters.GiftsTabAdapter;
import com.evrovan.nearbylive.views.adapters.NoDataBaseRecyclerViewAdapter;
import com.evrovan.nearbylive.views.adapters.PhotosTabAdapter;

public class RecyclerViewTabFragment extends ProfileFragment {

    private static String ARG_TAB = "tab";
    private int tab;
    /**
     * Tab ids passed to newInstance and matched in the switch inside the profile observer.
     */
    public static final int TAB_ADDITIONAL_FIELDS = 0;
    public static final int TAB_ADDITIONAL_PHOTOS = 1;
    public static final int TAB_GIFTS = 3;
    public static final int TAB_FOLLOWERS = 4;
    public static final int TAB_FOLLOWING = 5;

    private boolean dataLoaded = false;
    private boolean viewLoaded = false;

    private RecyclerView mRecyclerView;
    private NoDataBaseRecyclerViewAdapter mAdapter;
    private TextView mNoData;
    /**
     * Chosen per tab in the observer: Linear gives one column, Grid gives two columns and
     * SmallerGrid gives four.
     */
    private LayoutManagerType mLayoutManagerType;
    /**
     * Latest profile delivered by the view model.
     */
    private ProfileEntity profile;

    public enum LayoutManagerType {
        Linear,
        Grid,
        SmallerGrid
    }

    /**
     * The tab goes into the arguments so it survives fragment recreation, and onCreate reads it
     * back.
     */
    public static RecyclerViewTabFragment newInstance(int tab) {
        RecyclerViewTabFragment f = new RecyclerViewTabFragment();

        // Supply tab input as an argument.
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the observer is registered, so every delivery switches on the right tab,
        // with 0 as the fallback.
        tab = getArguments().getInt(ARG_TAB, 0);

        // Scoped to the activity, so sibling tab fragments get the same view model instance and
        // the same profile.
        ViewProfileViewModel viewProfileViewModel = ViewModelProviders.of(getActivity()).get(ViewProfileViewModel.class);
        // Each view of this tab observes the profile for as long as it lives, so a view built again
        // (pager detach, back stack) is filled too. LiveData delivers only once that view is
        // started, which comes after onCreateView, so mRecyclerView and mNoData are set by then.
        // Every delivery builds a fresh adapter and layout manager.
        getViewLifecycleOwnerLiveData().observe(this, owner -> {
            // A null owner means the view was destroyed, so nothing is observed until a new view
            // appears. LiveData drops the observer tied to the old view's owner when that view is
            // destroyed.
            if (owner != null) viewProfileViewModel.getProfile().observe(owner, profile -> {
                this.profile = profile;
                // For example, tab 4 gives a FollowersAdapter in Followers mode on a two-column
                // grid, and tab 0 gives an AdditionalFieldsTabAdapter on a linear list.
                switch (tab) {
                    case TAB_ADDITIONAL_FIELDS:
                        mAdapter = new AdditionalFieldsTabAdapter(profile, getActivity());
                        mLayoutManagerType = LayoutManagerType.Linear;
                        break;
                    case TAB_ADDITIONAL_PHOTOS:
                        mAdapter = new PhotosTabAdapter(profile, getContext());
                        mLayoutManagerType = LayoutManagerType.Grid;
                        break;
                    case TAB_GIFTS:
                        mAdapter = new GiftsTabAdapter(profile, getContext());
                        mLayoutManagerType = LayoutManagerType.Grid;
                        break;
                    case TAB_FOLLOWERS:
                        mAdapter = new FollowersAdapter(profile, getContext(), FollowersAdapter.AdapterType.Followers);
                        mLayoutManagerType = LayoutManagerType.Grid;
                        break;
                    case TAB_FOLLOWING:
                        mAdapter = new FollowersAdapter(profile, getContext(), FollowersAdapter.AdapterType.Following);
                        mLayoutManagerType = LayoutManagerType.Grid;
                        break;
                }
                // The label is handed over before updateNoDataTextViewVisibility runs below, so
                // that call acts on this view's label.
                mAdapter.setNoDataTextView(mNoData);
                if (mLayoutManagerType == LayoutManagerType.Grid)
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

                else if (mLayoutManagerType == LayoutManagerType.SmallerGrid)
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                else
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                // The layout manager is set first, so the new adapter's items are laid out in the
                // chosen grid or list.
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.updateNoDataTextViewVisibility();

            });
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, while container still
        // supplies the layout parameters.
        View rootView = inflater.inflate(R.layout.recycler_view_tab_fragment, container, false);

        mRecyclerView = rootView.findViewById(R.id.root);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mNoData = rootView.findViewById(R.id.nodata);
        return rootView;
    }
}
