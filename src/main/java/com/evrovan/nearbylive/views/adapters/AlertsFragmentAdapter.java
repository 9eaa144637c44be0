/*
 * Supplies a tab pager with its alert pages: getCount sets the number of tabs, and getItem and
 * getPageTitle build each page's fragment and label from the same position.
 */
package com.evrovan.nearbylive.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovan.nearbylive.views.fragments.NotificationsFragment;
import com.evrovan.nearbylive.views.fragments.NotificationsFragment.NotificationViews;

/**
 * One alerts tab per NotificationViews value, in the enum's order.
 */
public class AlertsFragmentAdapter extends FragmentPagerAdapter {
    /**
     * getCount uses this array's length, so its length and order must match
     * NotificationViews.values(), which getItem indexes by the same position.
     */
    private static final String[] TITLES = {"All", "Gifts & Points", "Following", "Profile Views", "Props", "Comments"};

    public AlertsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return NotificationsFragment.newInstance(NotificationViews.values()[position]);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
