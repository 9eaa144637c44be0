/*
 * Hosts a ViewPager whose pages come from a GroupsFragmentAdapter built on the child fragment
 * manager, and binds it to a TabLayout found in the host activity rather than in this fragment's
 * own layout. The selected page index is written to the saved state under "CURRENT_TAB" and read
 * back into currentTab in onActivityCreated. The options menu is emptied and the toolbar is titled
 * "Groups" once the view exists.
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
import com.evrovan.nearbylive.views.adapters.GroupsFragmentAdapter;

public class GroupsViewPagerFragment extends BaseNavigationActivityFragment {

    /**
     * Index passed to setCurrentItem in onCreateView; starts at 0 and is overwritten from the
     * saved "CURRENT_TAB" value in onActivityCreated.
     */
    private int currentTab = 0;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, so the clearing below would
        // not happen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or other fragments, so this screen shows no toolbar
        // actions.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("CURRENT_TAB", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // resolved against any container.
        View rootView = inflater.inflate(R.layout.fragment_pager, null);
        viewPager = rootView.findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        // The tab strip belongs to the activity and may still hold tabs from a previous screen, so
        // it is emptied and made visible before being bound.
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);

        // setupWithViewPager creates tabs from the adapter's pages; the extra listener keeps the
        // tab indicator following swipes.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setCurrentItem(currentTab);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle("Groups");
    }

    private void setupViewPager(ViewPager viewPager) {
        GroupsFragmentAdapter adapter = new GroupsFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    public static Fragment newInstance() {
        return new GroupsViewPagerFragment();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // viewPager is null if state is saved before onCreateView has run; in that case no index
        // is stored and a restore falls back to 0.
        if (viewPager != null) {
            outState.putInt("CURRENT_TAB", viewPager.getCurrentItem());
        }
    }
}
