/*
 * Pager adapter with four fixed tabs. Position 0 is a MatchFragment, and positions 1 to 3 are
 * PeopleFragment instances built with their own position and titled Nearby, Online and Following.
 */
package com.evrovan.nearbylive.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovan.nearbylive.views.fragments.MatchFragment;
import com.evrovan.nearbylive.views.fragments.PeopleFragment;

public class PeopleFragmentAdapter extends FragmentPagerAdapter {

    public PeopleFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
            return MatchFragment.newInstance();
        else
            return PeopleFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Match";
            case 1:
                return "Nearby";
            case 2:
                return "Online";
            default:
                // Any position above 2 gets this title; getCount keeps positions within 0 to 3.
                return "Following";
        }
    }
}
