/*
 * Hosts the stream tabs in a ViewPager backed by StreamFragmentAdapter and connects it to the
 * activity's shared TabLayout. The selected tab is saved in the instance state and read back into
 * currentTab. switchForHashtag stores a pending hashtag and scrolls to the first tab after a short
 * delay. getHashTag then hands that hashtag out once and clears it.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.StreamFragmentAdapter;

public class StreamViewPagerFragment extends BaseNavigationActivityFragment {
    private ViewPager viewPager;

    /**
     * Tab index used when the view is built; it is restored from saved state and reset by
     * switchForHashtag.
     */
    private int currentTab = 0;
    private String hashTag = "";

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

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("CURRENT_TAB", 0);
        }
    }

    /**
     * One-shot read: returns the pending hashtag and clears it. After switchForHashtag("music"),
     * the first call returns "music" and the next returns "".
     */
    public String getHashTag() {
        String tmp = hashTag;
        hashTag = "";
        return tmp;
    }
    public boolean switchForHashtag(String hashtag) {

        // Returns false when the pager already shows tab 0, which leaves handling to the caller.
        // The pager is asked, since page swipes do not update currentTab.
        if(viewPager.getCurrentItem() == 0) return false;
        hashTag = hashtag;
        currentTab = 0;
        // The page change is posted with a 100 ms delay instead of being applied at once.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0, true);
            }
        }, 100);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_pager, null);

        viewPager = view.findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        // Set up the tab view
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        // The TabLayout belongs to the activity, so existing tabs are removed before this pager's
        // tabs are attached.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(currentTab);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getToolbar().setTitle("Live Stream");
    }

    /**
     * Child fragment manager is used because the stream pages are nested inside this fragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        StreamFragmentAdapter adapter = new StreamFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    public static Fragment newInstance() {
        return new StreamViewPagerFragment();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // Saves the pager's live position rather than currentTab, since swipes change the page
            // without updating the field.
            outState.putInt("CURRENT_TAB", viewPager.getCurrentItem());
        }
    }
}
