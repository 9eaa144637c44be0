/*
 * Wraps the default SharedPreferences in a singleton that is created on first use and needs
 * NearbyApplication's context to exist by then. The static readSetting and saveSetting reach any
 * string key, and the instance getters and setters cover fixed keys with typed defaults. Every
 * write uses apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a save already sees the new value.
 */
package com.evrovan.nearbylive.data.utils;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.evrovan.nearbylive.NearbyApplication;

import org.joda.time.DateTime;

/**
 * App settings in the default SharedPreferences, under the keys of the settings screen
 * (SettingsFragment and R.xml.app_settings).
 */
public class Settings {
    /**
     * Filled by the first getCurrent() call and kept for the life of the process.
     */
    private static Settings _current;
    private final SharedPreferences preferences;

    private Settings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(NearbyApplication.getAppContext());
    }

    public static Settings getCurrent() {
        if (_current == null) {
            _current = new Settings();
        }
        return _current;
    }

    /**
     * This reads strings only. Asking for a key stored by a typed setter, such as launch_count,
     * makes SharedPreferences throw ClassCastException.
     */
    public static String readSetting(String key, String defaultValue) {
        return getCurrent().preferences.getString(key, defaultValue);
    }

    public static void saveSetting(String key, String value) {
        // A read that follows at once sees this value, because apply() changes memory before the
        // disk write finishes.
        getCurrent().preferences.edit().putString(key, value).apply();
    }

    public boolean getIsKilometers() {
        // True until the settings screen stores a value for pref_uom.
        return preferences.getBoolean("pref_uom", true);
    }

    public boolean getShowNotifications() {
        return preferences.getBoolean("pref_show_notifications", true);
    }

    public boolean getPlaySoundForMessages() {
        return preferences.getBoolean("pref_play_sound", true);
    }

    public boolean getIsHighQualityVideo() {
        return preferences.getBoolean("pref_video_quality", false);
    }

    public boolean getIsDarkMode() {
        return preferences.getBoolean("pref_dark_mode", false);
    }

    public void setFilterLanguage(boolean value) {
        preferences.edit().putBoolean("pref_filter_language", value).apply();
    }

    public int getStreamMaxDistanceSetting() {
        // 15000 is returned until setStreamMaxDistanceSetting or the settings screen stores a
        // value.
        return preferences.getInt("stream_max_distance", 15000);
    }

    public void setStreamMaxDistanceSetting(int value) {
        preferences.edit().putInt("stream_max_distance", value).apply();
    }

    public int getLaunchCount() {
        return preferences.getInt("launch_count", 0);
    }

    public void setLaunchCount(int value) {
        preferences.edit().putInt("launch_count", value).apply();
    }

    public boolean getHasShownRateDialog() {
        return preferences.getBoolean("has_shown_rate_dialog", false);
    }

    public void setHasShownRateDialog(boolean value) {
        preferences.edit().putBoolean("has_shown_rate_dialog", value).apply();
    }

    public boolean getHasShownWelcomeDialog() {
        return preferences.getBoolean("has_shown_welcome_dialog", false);
    }

    public void setHasShownWelcomeDialog(boolean value) {
        preferences.edit().putBoolean("has_shown_welcome_dialog", value).apply();
    }

    /**
     * The epoch when the banner was never shown.
     */
    public DateTime getLastShownSaleBanner() {
        // An absent key yields 0, and DateTime(long) places that instant in the device's default
        // time zone.
        return new DateTime(preferences.getLong("last_sale_banner", 0));
    }

    public void setSaleBannerShown() {
        // Stores the current wall-clock time in epoch milliseconds, the same unit
        // getLastShownSaleBanner reads back.
        preferences.edit().putLong("last_sale_banner", System.currentTimeMillis()).apply();
    }
}
