/*
 * Supplies the two tabs of the conversations screen, "All" and "Active", each a
 * ConversationsFragment.
 */
package com.evrovan.nearbylive.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrovan.nearbylive.views.fragments.ConversationsFragment;

public class ConversationsFragmentAdapter extends FragmentPagerAdapter
{
	public ConversationsFragmentAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		// Tab 1 passes true as the first argument, tab 0 false; the second argument is always
		// false.
		return ConversationsFragment.newInstance(position == 1, false);
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Any position other than 0 is titled "Active", which with a count of 2 means tab 1.
		switch (position)
		{
			case 0:
				return "All";
			default:
				return "Active";
		}
	}
}
