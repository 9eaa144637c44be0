/*
 * Supplies four StreamFragment pages titled Now, Fav, Hot and Watch.
 */
package com.evrovan.nearbylive.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovan.nearbylive.views.fragments.StreamFragment;

public class StreamFragmentAdapter extends FragmentPagerAdapter {

  public StreamFragmentAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Fragment getItem(int position) {
    // The fourth tab, Watch, creates StreamFragment with index 4, so the indexes created are 0, 1,
    // 2 and 4, and 3 is never used.
    if (position == 3) position = 4;
    return StreamFragment.newInstance(position);
  }

  @Override
  public int getCount() {
    return 4;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (position) {
      case 1:
        return "Fav";
      case 2:
        return "Hot";
      case 3:
        return "Watch";
      default:
        return "Now";
    }
  }
}
