/*
 * Shows the app_settings preference screen and acts on a few stored settings as they change. The
 * change listener is registered in onResume and removed in onPause, so only changes made while the
 * screen is in the foreground are forwarded. The public key constants name the stored preferences
 * that the switch below reacts to.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.models.Account;

public class SettingsFragment extends PreferenceFragmentCompat  implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    public static final String PRIVACY_KEY = "pref_privacy";
    public static final String PRIVACY_KEY_GENDER = "pref_privacy_gender";
    public static final String UNIT_OF_MEASUREMENT_KEY = "pref_uom";
    public static final String LANG_FILTER = "pref_filter_language";
    public static final String VIDEO_QUALITY = "pref_video_quality";
    public static final String DARK_MODE = "pref_dark_mode";
    public static final String BLOCK_LIST_KEY = "block_user_list";

    private boolean shouldReload = false;
    public boolean getShouldReload() { return this.shouldReload; }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_settings, rootKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Dark mode shows a notice, the privacy keys go to the session's profile, which sends them
        // to the server, and so does the language filter. All other keys are stored with no
        // immediate effect.
        switch (key) {
            case (PRIVACY_KEY):
                // Needs a current session. A missing value is read as the empty string.
                Session.getCurrent().profile.setMessagePrivacy(sharedPreferences.getString(key, ""));
                break;
            case (PRIVACY_KEY_GENDER):
                Session.getCurrent().profile.setGenderMessagePrivacy(sharedPreferences.getString(key, ""));
                break;
            case (LANG_FILTER):
                // A missing value is read as false.
                Account.saveLanguage(sharedPreferences.getBoolean(key, false));
                break;
            case (DARK_MODE):
                // The dialog only informs the user; nothing is changed on screen at this point.
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle("Night Mode")
                        .setMessage("Changes to the night mode setting will be applied " +
                                "the next time the app is launched.")
                        .setPositiveButton("Ok", null)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets every new value be stored as entered.
        return true;
    }

}
