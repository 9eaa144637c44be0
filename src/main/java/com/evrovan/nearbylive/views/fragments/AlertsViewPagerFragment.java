/*
 * Shows the alerts screen as swipeable pages whose tab strip belongs to the host activity, not to
 * this fragment's layout. onCreateView builds the pager and binds the activity's shared tabs to
 * it. onViewCreated then sets the shared toolbar's title. Both bars come from the host, so this
 * fragment works only inside an activity that has a tabs view and implements IHasToolbar.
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
import com.evrovan.nearbylive.views.adapters.AlertsFragmentAdapter;

public class AlertsViewPagerFragment extends BaseNavigationActivityFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pager, null);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        // The tab strip is shared with other screens, so tabs left by an earlier screen are
        // removed before this pager's tabs are added.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle("Alerts");
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // The pages are fragments nested inside this one, so the child fragment manager is used.
        AlertsFragmentAdapter adapter = new AlertsFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    public AlertsViewPagerFragment()
    {
    }

    public static Fragment newInstance()
    {
        return new AlertsViewPagerFragment();
    }
}
