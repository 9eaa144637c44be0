package com.evrovan.nearbylive.views.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.CustomViewPager;
import com.evrovan.nearbylive.views.adapters.GroupStreamFragmentAdapter;

public class GroupStreamActivity extends BaseActivity implements IHasToolbar {
    /**
     * The same key is used for the launch intent extra and for saved state.
     */
    private static String GROUP_ID = "group_id";

    private Toolbar toolbar;
    private TabLayout tabs;
    private AppBarLayout appBarLayout;
    private CustomViewPager viewPager;

    private String _groupId;

    /**
     * Builds the launch intent. The group id travels as the GROUP_ID extra.
     */
    public static Intent getIntent(Context ctx, String groupId){

        Intent intent = new Intent(ctx, GroupStreamActivity.class);
        intent.putExtra(GROUP_ID, groupId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before setupViewPager, which hands the id to the adapter.
        _groupId = getIntent().getStringExtra(GROUP_ID);
        setContentView(R.layout.activity_group_stream);

        // 1. get a reference to the TabLayout the fragments
        tabs = findViewById(R.id.tabs);
        this.appBarLayout = findViewById(R.id.appBarLayout);

        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("Group Stream");
        setSupportActionBar(this.toolbar);

        // The action bar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 2 Get a reference to the ViewPager the Fragments
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to 5 pages on each side alive, so swiping between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(5);

        // 3. Set up the adapter
        setupViewPager(viewPager);

        tabs.removeAllTabs(); // clear the tabs
        tabs.setVisibility(View.VISIBLE);
        // Tabs are built from the pager's adapter, so this must come after setupViewPager.
        tabs.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));  // set up the listener on the ViewPager
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // This runs after onCreate, so the adapter already holds the id read from the intent. Only
        // the field and the views' saved state are updated.
        this._groupId = inState.getString(GROUP_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString(GROUP_ID, _groupId);

        // Stores the id so it can be put back into _groupId after the activity is recreated.
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the adapter that supplies the group stream fragments.
     */
    private void setupViewPager(ViewPager viewPager) {

        viewPager.setAdapter(new GroupStreamFragmentAdapter(getSupportFragmentManager(), _groupId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Calls super so the result still reaches the pager's fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Calls super so permission results still reach the pager's fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return this.toolbar;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return this.appBarLayout;
    }
}
