package com.evrovan.nearbylive.views.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.views.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment under a toolbar with a back arrow.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The privacy choices show what the server holds (set at the welcome sheet or on another
        // device), written before the fragment listens for changes.
        if (Session.getHasSession()) {
            ProfileEntity profile = Session.getCurrent().profile;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(SettingsFragment.PRIVACY_KEY, profile.getMessagePrivacy())
                    .putString(SettingsFragment.PRIVACY_KEY_GENDER,
                            getResources().getStringArray(R.array.gender_privacy)[profile.genderPrivacy - 1])
                    .apply();
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }
}
