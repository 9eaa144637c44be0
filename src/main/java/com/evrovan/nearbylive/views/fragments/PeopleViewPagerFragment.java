/*
 * Hosts the People pages in a CustomViewPager and ties them to the tab strip owned by the host
 * activity. onCreateView builds the pager and fills it with PeopleFragmentAdapter pages. It then
 * clears the activity's tabs, shows them and links them to the pager. Swiping starts off, and
 * either a page selection or a call to enableSwiping changes it.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.CustomViewPager;
import com.evrovan.nearbylive.views.adapters.PeopleFragmentAdapter;

/**
 * Shows the People pages in a view pager linked to the activity's tabs.
 */
public class PeopleViewPagerFragment extends BaseNavigationActivityFragment {
    /**
     * Null until onCreateView runs, which is why enableSwiping checks it first.
     */
    private CustomViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pager, null);
        viewPager = v.findViewById(R.id.view_pager);

        setupViewPager(viewPager);

        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        // The tab strip belongs to the activity, so old tabs are removed before this pager's tabs
        // are added.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle("People");

    }

    /**
     * Registers the page listener, sets the adapter, then turns paging off, so the pager starts on
     * page 0 with swiping off, matching the rule in onPageSelected.
     */
    private void setupViewPager(CustomViewPager viewPager) {
        PeopleFragmentAdapter adapter = new PeopleFragmentAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping is disabled on the first page
                if (position == 0)
                {
                    viewPager.setPagingEnabled(false);
                } else {
                    // Any later page turns swiping back on, and enableSwiping can override either
                    // state until the next selection.
                    viewPager.setPagingEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(false);
    }

    public static Fragment newInstance() {
        return new PeopleViewPagerFragment();
    }

    /**
     * Lets callers toggle swiping. A call made before the view exists is ignored, and the next
     * page selection resets the state.
     */
    public void enableSwiping(boolean enabled) {
        if (viewPager != null)
            viewPager.setPagingEnabled(enabled);
    }
}
