/*
 * Shows another user's profile: a collapsing toolbar with name and backdrop image, six tabs in a
 * ViewPager, and a menu to follow, block, message, send a gift or report. The profile comes from
 * ViewProfileViewModel as an observed value. Each delivery runs showProfile, which stores the
 * profile, sets a new pager adapter, wires the tabs and sets the title, image and follow state.
 * The options menu may exist before or after the first profile arrives, so onCreateOptionsMenu and
 * showProfile both set the follow title from follow_state.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.data.viewmodels.ViewProfileViewModel;
import com.evrovan.nearbylive.views.fragments.RecyclerViewTabFragment;
import com.evrovan.nearbylive.views.fragments.ViewProfileRecentActivityTabFragment;

@SuppressWarnings("ConstantConditions")
public class ViewProfileActivity extends BaseActivity
{
    public static final String PROFILE_ID = "profileId";

    public static final String ADMIN_PHOTOS = "adminPhotos";

    private View mainView;

    private String profileId;
    private String       userimageId;

    /**
     * Both start false. follow_state is taken from each loaded profile and flipped by the menu;
     * block_state is changed only by the menu.
     */
    private boolean follow_state = false;
    private boolean block_state  = false;

    /**
     * Kept from onCreateOptionsMenu; null until the menu is inflated.
     */
    private Menu menu;

    private ProfileEntity profile;

    ViewPagerAdapter adapter;
    ViewPager        viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_profile);

        mainView = findViewById(R.id.tabanim_maincontent);

        Intent intent = getIntent();

        profileId = intent.getStringExtra(PROFILE_ID);

        boolean adminPhotos = false;

        // adminPhotos is true only when a session with a profile exists and that profile's id
        // equals the fixed id below. It goes to the view model along with the requested profile
        // id.
        if( Session.getHasSession() && Session.getCurrent().profile != null )
            adminPhotos = Session.getCurrent().profile.deviceProfileID.equals("v_u0LCEDtHMfoPLEIfsJPQ");

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.tabanim_viewpager);
        // With six pages, a limit of five keeps every created page attached while swiping, since
        // no page is more than five positions from another.
        viewPager.setOffscreenPageLimit(5);
        TabLayout    tabLayout = findViewById(R.id.tabanim_tabs);
        AppCompatActivity activity      = this;

        // Each profile the view model delivers is handed to showProfile, together with the pager,
        // the tabs and this activity.
        ViewModelProviders.of(this).get(ViewProfileViewModel.class).getProfile(profileId, adminPhotos)
          .observe(this, profile -> showProfile(profile, viewPager, tabLayout, activity));
    }

    private void showProfile(ProfileEntity p, ViewPager viewPager, TabLayout tabLayout, AppCompatActivity activity)
    {
        profile = p;

        // A new adapter, with an empty fragment cache, is set for every delivered profile.
        setupViewPager(viewPager, p);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(profile.displayName);

        follow_state = profile.isFavorite;

        // The menu may not be inflated yet when the first profile arrives. In that case the follow
        // title is set when onCreateOptionsMenu inflates it.
        if( menu != null )
        {
            if( follow_state )
                menu.findItem(R.id.follow_user).setTitle("Unfollow");
            else
                menu.findItem(R.id.follow_user).setTitle("Follow");
        }

        // Kept in a field so the backdrop click handler and the message menu item both use the
        // image id of the latest profile.
        userimageId = profile.displayImageID;

        SimpleDraweeView image = findViewById(R.id.backdrop);

        image.setImageURI(ServerImages.getImageUri(p.displayImageID, 400));

        image.setOnClickListener(v ->
        {
            Intent intent = new Intent(activity, ImageDialogActivity.class);
            intent.putExtra("id", userimageId);
            activity.startActivity(intent);
        });
    }

    private void setupViewPager(ViewPager viewPager, ProfileEntity p)
    {
        adapter = new ViewProfileActivity.ViewPagerAdapter(getSupportFragmentManager(), this, p);

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        profileId = savedInstanceState.getString("profileId");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString("profileId", profileId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.follow_user:
                // Each press calls Account and flips both the flag and the title. When following,
                // the press calls Account.follow(id, false), sets the flag false and sets the
                // title "Follow".
                if( follow_state )
                {
                    Account.follow(profileId, false);
                    follow_state = false;
                    menu.findItem(R.id.follow_user).setTitle("Follow");
                }
                else
                {
                    Account.follow(profileId, true);
                    follow_state = true;
                    menu.findItem(R.id.follow_user).setTitle("Unfollow");
                }
                break;
            case R.id.block_user:
                // Blocking toggles the same way, with block and unblock. block_state is not read
                // from the profile, so the first press in an activity instance always blocks.
                if( block_state )
                {
                    Account.unblock(profileId);
                    block_state = false;
                    menu.findItem(R.id.block_user).setTitle("Block");
                }
                else
                {
                    Account.block(profileId);
                    block_state = true;
                    menu.findItem(R.id.block_user).setTitle("Unblock");
                }
                break;
            case R.id.message_user:
                // These extra keys match ViewConversationActivity's PROFILE_ID and IMAGE_ID
                // values. userimageId is still null if no profile has arrived yet.
                Intent intent = new Intent(NearbyApplication.getAppContext(), ViewConversationActivity.class);
                intent.putExtra("profileId", profileId);
                intent.putExtra("imageId", userimageId);
                startActivity(intent);
                break;
            case R.id.send_gift:
                Intent giftIntent = new Intent(NearbyApplication.getAppContext(), SendGiftActivity.class);
                giftIntent.putExtra("profileId", profileId);
                startActivity(giftIntent);
                break;
            case R.id.report_user:
                new Alerts(this, mainView, Alerts.USER_REPORT).show_alert_report_user(this, profileId);
                break;
        }

        // Items handled above fall through here after their break, so the superclass result is
        // returned for them, not true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_view_profile, menu);
        // Uses whatever follow_state holds now, which covers a profile that arrived before the
        // menu existed.
        menu.findItem(R.id.follow_user).setTitle(follow_state ? "Unfollow" : "Follow");

        this.menu = menu;

        return true;
    }

    public ProfileEntity getProfile()
    {
        return profile;
    }

    static class ViewPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * One cached fragment per tab, so repeated getItem calls for a position return the same
         * instance.
         */
        private Fragment[]            fragments = new Fragment[6];
        private ProfileEntity         profile;
        private AppCompatActivity context;

        public ViewPagerAdapter(FragmentManager fragmentManager, AppCompatActivity context, ProfileEntity profile)
        {
            super(fragmentManager);

            this.profile = profile;
            this.context = context;
        }

        /**
         * A new profile affects only tabs not created yet, and only the Recent tab at position 2
         * reads it.
         */
        public void setProfile(ProfileEntity profile)
        {
            this.profile = profile;
        }

        @Override
        public Fragment getItem(int position)
        {
            // getCount returns 6, so the pager asks only for positions 0 to 5.
            if( position < 0 || position > 6 )
                return null;

            Fragment f = null;

            if( fragments[position] != null )
                return fragments[position];

            switch( position )
            {
                case 0:
                    f = RecyclerViewTabFragment.newInstance(RecyclerViewTabFragment.TAB_ADDITIONAL_FIELDS);
                    break;
                case 1:
                    f = RecyclerViewTabFragment.newInstance(RecyclerViewTabFragment.TAB_ADDITIONAL_PHOTOS);
                    break;
                case 2:
                    // Only the Recent tab needs the profile, for its deviceProfileID; every other
                    // tab is chosen by a tab constant alone.
                    f = ViewProfileRecentActivityTabFragment.newInstance(profile.deviceProfileID);
                    break;
                case 3:
                    f = RecyclerViewTabFragment.newInstance(RecyclerViewTabFragment.TAB_GIFTS);
                    break;
                case 4:
                    f = RecyclerViewTabFragment.newInstance(RecyclerViewTabFragment.TAB_FOLLOWERS);
                    break;
                default:
                    // Position 5 reaches the default case and becomes the Following tab.
                    f = RecyclerViewTabFragment.newInstance(RecyclerViewTabFragment.TAB_FOLLOWING);
                    break;
            }

            fragments[position] = f;

            return f;
        }

        @Override
        public int getCount()
        {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch( position )
            {
                case 0:
                    return "About";
                case 1:
                    return "Photos";
                case 2:
                    return "Recent";
                case 3:
                    return "Gifts";
                case 4:
                    return "Followers";
            }
            // Positions 0 to 4 have their own titles. Any other position, including 5, is
            // "Following", which matches getItem.
            return "Following";
        }
    }
}
