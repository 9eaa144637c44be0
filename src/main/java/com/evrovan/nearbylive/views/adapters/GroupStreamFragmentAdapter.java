/*
 * Supplies two pages titled Stream and Details for one group, whose id is fixed at construction.
 * Every position, including any outside the two counted pages, gets a new StreamFragment for that
 * same group.
 */
package com.evrovan.nearbylive.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovan.nearbylive.views.fragments.StreamFragment;

public class GroupStreamFragmentAdapter extends FragmentPagerAdapter {

    private String _groupId;

    public GroupStreamFragmentAdapter(FragmentManager fm, String groupId) {
        super(fm);
        _groupId = groupId;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch (position) {
            case 0: {
                return StreamFragment.newInstanceForGroup(_groupId);
            }
            case 1: {
                return StreamFragment.newInstanceForGroup(_groupId);
            }
        }
        return StreamFragment.newInstanceForGroup(_groupId);
    }

    @Override
    public int getCount() {
        // The fixed count limits the pager to positions 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return "Stream";
            }
            case 1: {
                return "Details";
            }
        }
        // Any position other than 0 or 1 also gets the Details title.
        return "Details";
    }
}
