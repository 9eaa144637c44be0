/*
 * Hosts the conversation lists as pages of a ViewPager backed by ConversationsFragmentAdapter and
 * binds them to the activity's shared TabLayout. The view is built first with tab 0.
 * onActivityCreated then restores the index that onSaveInstanceState stored under "CURRENT_TAB"
 * and selects it. The options menu is cleared and the toolbar title is set once the view exists.
 */
package com.evrovan.nearbylive.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.ConversationsFragmentAdapter;

public class ConversationsViewPagerFragment extends BaseNavigationActivityFragment {

    private ViewPager viewPager;
    /**
     * Index of the page to show; it starts at 0 and is only changed by the restore in
     * onActivityCreated.
     */
    private int currentTab = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu when this callback runs, so the pager screen has
        // no menu actions of its own.
        menu.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the tab index that onSaveInstanceState stored under "CURRENT_TAB", defaulting to
        // the first tab, and shows it: onCreateView has already run with the default.
        if (savedInstanceState != null)
            currentTab = savedInstanceState.getInt("CURRENT_TAB", 0);
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, null);
        viewPager = rootView.findViewById(R.id.view_pager);
        setupViewPager(viewPager);

        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        // The TabLayout belongs to the activity and may still hold tabs from another screen, so it
        // is emptied and made visible before setupWithViewPager builds tabs from this pager's
        // adapter.
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(currentTab);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle("Conversations");
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the page fragments belong to this fragment, not to the
        // activity.
        ConversationsFragmentAdapter adapter = new ConversationsFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    public static Fragment newInstance() {
        return new ConversationsViewPagerFragment();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no view, nothing is saved and the restore falls back to tab 0.
        if (viewPager != null)
            outState.putInt("CURRENT_TAB", viewPager.getCurrentItem());
    }
}
