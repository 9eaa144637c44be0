/*
 * Shows a scrolling list of stream posts through a StreamListAdapter, which is set up from the
 * fragment arguments. The section number picks the StreamViews feed, a non-empty hashtag turns on
 * search mode, and a non-empty group id turns on group mode. Posts are fetched on view creation,
 * on swipe-to-refresh, from refresh() and from onRefreshRequested. Only in the non-search Recent
 * feed does the fragment wire a scroll-driven compose button and a point-sale banner. That banner
 * is re-evaluated whenever a local "point-sale-changed" broadcast arrives while the fragment is
 * resumed; every other feed hides the button.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.StreamViews;
import com.evrovan.nearbylive.data.entities.livestream.PostEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.views.NoStreamPostsView;
import com.evrovan.nearbylive.views.activities.BaseActivity;
import com.evrovan.nearbylive.views.activities.BuyPointsSaleActivity;
import com.evrovan.nearbylive.views.activities.StreamSearchActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.adapters.StreamListAdapter;

import org.joda.time.DateTime;

public class StreamFragment extends GlobalRefreshFragment implements AdapterView.OnItemClickListener, Refreshable {

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_HASHTAG = "hash_tag";
    private static final String ARG_GROUP_ID = "group_id";
    private FloatingActionButton fab;
    private BottomSheetBehavior mBottomSheetBehavior;
    private SwipeRefreshLayout swipeRefreshLayout;

    private NoStreamPostsView emptyData;
    private StreamListAdapter listAdapter;
    private RelativeLayout pointSaleBanner;
    private boolean isSearch = false;
    private boolean isGroup = false;
    private String groupId = "";
    /**
     * Broadcasts can be delivered off the main thread, so the banner update is posted to the main
     * looper before it touches views.
     */
    private final BroadcastReceiver mPointSaleChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupPointBanner();
                }
            });
        }
    };

    @Override
    public void onPause() {

        // Unregistering here pairs with the registration in onResume, so banner updates arrive
        // only while the fragment is in the foreground.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPointSaleChangedBroadcastReceiver);
        }
        super.onPause();

    }

    @Override
    public void onResume() {

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPointSaleChangedBroadcastReceiver,
                    new IntentFilter("point-sale-changed"));
        }
        super.onResume();

    }


    @Override
    protected void onRefreshRequested() {

        // The adapter is null until onViewCreated runs; any exception from the fetch is discarded
        // here.
        try {
            if (listAdapter != null) listAdapter.getPosts();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item the activity or a parent added, so this screen shows an empty options
        // menu.
        menu.clear();
    }

    private boolean _hasLoaded = false;

    /**
     * Sets no hashtag or group, so onViewCreated sees empty strings for both and uses plain feed
     * mode for the chosen section.
     */
    public static StreamFragment newInstance(int sectionNumber) {
        StreamFragment fragment = new StreamFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forces section 0 (Recent). Because no hashtag is set, isSearch stays false, so the group
     * feed still gets the compose button and banner.
     */
    public static StreamFragment newInstanceForGroup(String groupId) {
        StreamFragment fragment = new StreamFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, 0);
        args.putString(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forces section 0 and a hashtag. A non-empty hashtag sets isSearch, which hides the compose
     * button and skips the banner.
     */
    public static StreamFragment newInstance(String hashtag) {
        StreamFragment fragment = new StreamFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, 0);
        args.putString(ARG_HASHTAG, hashtag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must only be called after onViewCreated has created listAdapter. An empty string is passed
     * to the adapter as a single space, while any other value passes unchanged.
     */
    public void setHashtag(String hashtag) {

        if (hashtag.length() == 0) hashtag = " ";
        listAdapter.setHashtag(hashtag);
    }

    public String getHashtag() {
        return listAdapter.getHashtag();
    }

    /**
     * The activity is cast to StreamSearchActivity only in search mode; outside search mode the
     * call does nothing.
     */
    public void updateHashtag(String hashtag) {

        if(isSearch) {
            ((StreamSearchActivity)getActivity()).updateSearch(hashtag);
        }
    }

    /**
     * Unlike onRefreshRequested, this has no null check, so it requires the view to have been
     * created.
     */
    public void refresh() {
        listAdapter.getPosts();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_stream, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d("StreamFragment", "onViewCreated");

        // getArguments() must be non-null, which holds when the fragment was built by one of the
        // newInstance factories.
        Integer sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 0);
        String hashTag = getArguments().getString(ARG_HASHTAG, "");
        if (hashTag.length() > 0) {
            isSearch = true;
        }

        // Setup the toolbar
        getToolbar().setTitle("Live Stream");

        // The group title overwrites the "Live Stream" title set just above.
        groupId = getArguments().getString(ARG_GROUP_ID, "");
        if(groupId.length() > 0) {
            isGroup = true;
            getToolbar().setTitle("Group Stream");
        }

        emptyData = view.findViewById(R.id.empty_data);
        emptyData.setVisibility(View.GONE);
        StreamViews streamView = StreamViews.Recent;
        // Sections 0, 1, 2 and 4 map to Recent, Following, Hot and Watched. Any other number, such
        // as 3, keeps the Recent default and reports no current screen.
        switch(sectionNumber) {

            case 0:

                if(isGroup) {
                    ((BaseActivity)getActivity()).SetCurrentScreen("Group Stream", null);

                } else {
                    ((BaseActivity)getActivity()).SetCurrentScreen("Stream - Recent", null);
                }

                streamView = StreamViews.Recent;
                break;
            case 1:
                ((BaseActivity)getActivity()).SetCurrentScreen("Stream - Following", null);
                streamView = StreamViews.Following;
                break;
            case 2:
                ((BaseActivity)getActivity()).SetCurrentScreen("Stream - Hot", null);
                streamView = StreamViews.Hot;
                break;

            case 4:
                ((BaseActivity)getActivity()).SetCurrentScreen("Stream - Watched", null);
                streamView = StreamViews.Watched;
                break;
        }

        RecyclerView listView = view.findViewById(R.id.listView);
        listView.setItemAnimator(new DefaultItemAnimator());

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // The adapter receives this fragment, the activity, the feed, the hashtag and the group
        // id. The empty-data view is then bound to it.
        listAdapter = new StreamListAdapter(this, getActivity(), streamView, hashTag, groupId);
        emptyData.setup(listAdapter);
        listView.setAdapter(listAdapter);

        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    listAdapter.getPosts();
                }
            }
        );

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowNewPostDialog(null);
            }
        });

        // The button animation and banner exist only for the non-search Recent feed; in every
        // other case pointSaleBanner stays null and setupPointBanner does nothing.
        if(!isSearch && streamView == StreamViews.Recent) {

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean scrollingUp = false;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Any scroll hides the button: a downward scroll (dy > 0) always, and an
                    // upward one when the button is shown.
                    if(dy > 0 || (dy < 0 && fab.isShown())) {

                        fab.hide();
                    }

                    // Records the direction of the latest scroll step so onScrollStateChanged can
                    // decide when the scroll stops.
                    scrollingUp = dy < 0;

                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // The button comes back only when scrolling stops after an upward movement.
                    // For example, a swipe ending with dy = -12 shows it, while one ending with dy
                    // = 8 leaves it hidden.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollingUp) {
                        fab.show();
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                }
            });


            pointSaleBanner = view.findViewById(R.id.pointSaleBanner);
            pointSaleBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(v.getContext(), BuyPointsSaleActivity.class));
                }
            });
            ImageButton closePointSaleBanner = view.findViewById(R.id.closePointSaleBanner);
            closePointSaleBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hides the banner only until setupPointBanner runs again, for example on the
                    // next point-sale broadcast.
                    pointSaleBanner.setVisibility(View.GONE);
                }
            });
            setupPointBanner();

        } else {

            fab.setVisibility(View.GONE);
        }

        // The initial fetch runs after the adapter and every listener are in place, whichever mode
        // was chosen.
        listAdapter.getPosts();
    }


    /**
     * emptyDataLinkView may be null. When it is given, it is hidden while the compose dialog is
     * open and shown again from the dismiss callback.
     */
    public void ShowNewPostDialog(final TextView emptyDataLinkView) {

        // The dialog receives this fragment and the current groupId, which is empty outside group
        // mode.
        ComposeStreamPostDialogFragment f = ComposeStreamPostDialogFragment.newInstance(this, -1, groupId, null);
        f.setDismissCallback(new DataCallback() {

            @Override
            public void onData(Object data) {
                if (emptyDataLinkView != null) emptyDataLinkView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {

            }
        });

        if (emptyDataLinkView != null) emptyDataLinkView.setVisibility(View.GONE);

        f.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * The banner is shown only when a session exists, that session has a point sale, the launch
     * count is at least 3, and the last display was more than two days ago. For example, with 5
     * launches and the last display three days ago it shows; one day ago it stays hidden.
     */
    private void setupPointBanner() {

        if (pointSaleBanner != null) {

            if (Session.getHasSession() && Session.getCurrent().isPointSale()) {
                if (com.evrovan.nearbylive.data.utils.Settings.getCurrent().getLaunchCount() >= 3 && DateTime.now().minusDays(2).isAfter(com.evrovan.nearbylive.data.utils.Settings.getCurrent().getLastShownSaleBanner())) {
                    pointSaleBanner.setVisibility(View.VISIBLE);
                    // Showing the banner records the display, so the two-day check hides it on
                    // later calls until that window has passed.
                    com.evrovan.nearbylive.data.utils.Settings.getCurrent().setSaleBannerShown();
                } else {
                    pointSaleBanner.setVisibility(View.GONE);
                }
            } else {
                pointSaleBanner.setVisibility(View.GONE);
            }
        }
    }

    public void setFabVisibility(boolean isVisible) {

        // fab is null before onViewCreated, and the call is then ignored.
        if(fab != null) {
            if(isVisible) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Requires emptyData, which is set in onViewCreated. Turning it on delegates to the view's own
     * update.
     */
    public void showEmptyDataPlaceholder(boolean on) {
        if (on)
            emptyData.update();
        else
            emptyData.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // LIST ITEM CLICKED

        // The adapter's item at the clicked position supplies the profile id for both the
        // analytics event and the profile screen.
        PostEntity selectedStream = listAdapter.getItem(position);
        Bundle analytics = new Bundle();
        analytics.putString("content_type", "profile");
        analytics.putString("item_id", selectedStream.deviceProfileID);
        ((BaseActivity)getActivity()).LogEvent("select_content", analytics);


        // Marks the post as read in the local entity before leaving the list.
        selectedStream.isUnread = false;
        Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
        intent.putExtra("profileId", selectedStream.deviceProfileID);
        startActivity(intent);

    }

}
