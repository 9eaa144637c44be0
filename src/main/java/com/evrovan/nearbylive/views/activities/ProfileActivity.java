package com.evrovan.nearbylive.views.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.adapters.AdditionalProfileFieldEditorAdapter;
import com.evrovan.nearbylive.views.fragments.EditProfileAccountFragment;
import com.evrovan.nearbylive.views.fragments.EditProfileAdditionalFieldsFragment;
import com.evrovan.nearbylive.views.fragments.EditProfileAdditionalPhotosFragment;
import com.evrovan.nearbylive.views.fragments.EditProfileMainFragment;
import com.evrovan.nearbylive.views.fragments.MyProfileMoreFragment;
import com.evrovan.nearbylive.views.fragments.RefreshableFragment;

/**
 * Edits the signed-in user's profile, one tab per editor. The toolbar is not the support action
 * bar, because MyProfileMoreFragment makes its own toolbar the action bar.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Profile");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(v -> finish());

        ViewPager viewPager = findViewById(R.id.view_pager);
        ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        // Keeps every tab alive, so edits in a text field are not lost when swiping away.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // A selected tab redraws from the session, which the other tabs may have changed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Object page = adapter.instantiateItem(viewPager, position);
                // The field editor works on a copy of the profile taken when it is built, so it is
                // rebuilt; an older copy would send back what the other tabs changed since.
                if (page instanceof EditProfileAdditionalFieldsFragment && ((Fragment) page).getView() != null)
                    ((ListView) ((Fragment) page).getView().findViewById(R.id.additionalFieldsList))
                            .setAdapter(new AdditionalProfileFieldEditorAdapter(ProfileActivity.this));
                else if (page instanceof RefreshableFragment)
                    ((RefreshableFragment) page).Refresh();
            }
        });
    }

    static class ProfilePagerAdapter extends FragmentPagerAdapter {
        private static final String[] TITLES = {"Profile", "Fields", "Photos", "More", "Account"};

        ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return EditProfileMainFragment.newInstance();
                case 1:
                    return EditProfileAdditionalFieldsFragment.newInstance();
                case 2:
                    return EditProfileAdditionalPhotosFragment.newInstance();
                case 3:
                    return MyProfileMoreFragment.newInstance();
                default:
                    return EditProfileAccountFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
