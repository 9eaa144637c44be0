/*
 * Feeds a two-tab pager whose page fragment and title both come from the position.
 */
package com.evrovan.nearbylive.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovan.nearbylive.views.fragments.GroupsFragment;

/**
 * Two group tabs: the user's own groups, then the group search.
 */
public class GroupsFragmentAdapter extends FragmentPagerAdapter {

    public GroupsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 passes true to newInstance; any other position passes false.
        return GroupsFragment.newInstance(position == 0);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "My Groups" : "Search";
    }
}
