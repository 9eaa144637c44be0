/*
 * Lists notifications in a ListView through a NotificationsAdapter that is given this fragment,
 * and asks it to load via getNotifications on first view creation, on the swipe gesture, from
 * refresh() and on a global refresh. The section passed to newInstance is stored as its integer
 * value and turned back into a NotificationViews in onViewCreated by indexing the enum's values.
 * The adapter can reach the public getters for the current view and swipe layout, and
 * showEmptyDataPlaceholder toggles the empty-state layout.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.NotificationsAdapter;

public class NotificationsFragment extends GlobalRefreshFragment implements Refreshable {

    @Override
    protected void onRefreshRequested() {
        try {
            // The adapter does not exist until onViewCreated, so a refresh before then is skipped.
            if (listAdapter != null) {
                listAdapter.getNotifications();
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
    /**
     * Null until onViewCreated sets it from the fragment arguments.
     */
    private NotificationViews currentView;

    public NotificationViews getCurrentView() {
        return currentView;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static NotificationsFragment newInstance(NotificationViews sectionNumber) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        // onViewCreated reads this back as an index into values(), which works because each value
        // equals its position: GiftsAndPoints stores 1 and values()[1] is GiftsAndPoints.
        // Reordering the constants or changing a value breaks that mapping.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    private NotificationsAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout emptyData;

    @Override
    public void refresh() {
        // Unlike onRefreshRequested this has no null check, so it must only be called after
        // onViewCreated has built the adapter.
        listAdapter.getNotifications();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        emptyData = rootView.findViewById(R.id.empty_data);
        // Hidden at start; showEmptyDataPlaceholder changes it after a load.
        emptyData.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getToolbar().setTitle("Alerts");

        // A missing argument defaults to 0, which selects All.
        currentView = NotificationViews.values()[getArguments().getInt(ARG_SECTION_NUMBER, 0)];

        ListView listView = view.findViewById(R.id.listView);
        // Lets the list take part in nested scrolling with an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(listView, true);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        listAdapter = new NotificationsAdapter(this, getActivity());

        listView.setAdapter(listAdapter);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            listAdapter.getNotifications();
        });

        listAdapter.getNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Requires onCreateView to have run, since emptyData is only assigned there.
     */
    public void showEmptyDataPlaceholder(boolean show) {
        if (show) {
            emptyData.setVisibility(View.VISIBLE);
        }
        else {
            emptyData.setVisibility(View.GONE);
        }
    }


    public enum NotificationViews {
        All(0),
        GiftsAndPoints(1),
        Following(2),
        ProfileViews(3),
        Props(4),
        Comments(5);

        private final int value;
        NotificationViews(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
