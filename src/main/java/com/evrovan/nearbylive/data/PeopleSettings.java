/*
 * Holds the people-list filter options for one PeopleViews value, backed by SharedPreferences
 * named after that view plus "_new". The constructor loads every field with defaults, setters
 * change only memory, and save writes them all back. The age getters replace out-of-range values,
 * so save stores the corrected value, not the raw field.
 */
package com.evrovan.nearbylive.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.nearbylive.NearbyApplication;

public class PeopleSettings {
    private final PeopleViews _currentView;

    private int GenderPreferenceId;
    private int MinAge;
    private int MaxAge;
    private int MinDistance;
    private int MaxDistance;
    private boolean OnlyWithName;
    private boolean OnlyWithPhotos;
    private int LastConnected;
    private String Name;

    public PeopleSettings(PeopleViews currentView) {
        _currentView = currentView;
        load();
    }

    private void load() {
        // For example the Nearby view uses the preferences file "Nearby_new", so each view's
        // filters are kept apart.
        SharedPreferences settings = NearbyApplication.getAppContext().getSharedPreferences(_currentView.toString() + "_new", Context.MODE_PRIVATE);
        setGenderPreferenceId(settings.getInt("genders", 0));
        setMinAge(settings.getInt("min_age", 13));
        setMaxAge(settings.getInt("max_age", 130));
        setOnlyWithPhotos(settings.getBoolean("photos_only", false));
        setOnlyWithName(settings.getBoolean("hide_anonymous", false));
        setMinDistance(settings.getInt("min_distance", 0));
        setMaxDistance(settings.getInt("max_distance", 25000));
        // Name filter text, stored under key q and empty by default.
        setName(settings.getString("q", ""));

        // The online view always uses 30 minutes; other views default to one week
        if (_currentView == PeopleViews.Online) {
            setLastConnected(30);
        } else {
            // Defaults to 7 * 24 * 60 = 10080 minutes; the Online view saves its 30 too, but load
            // ignores the stored value.
            setLastConnected(settings.getInt("last_online", 7 * 24 * 60));
        }
    }

    public void save() {
        SharedPreferences.Editor editor = NearbyApplication.getAppContext()
                .getSharedPreferences(_currentView.toString() + "_new", Context.MODE_PRIVATE)
                .edit();

        editor.putInt("genders", getGenderPreferenceId());
        editor.putInt("min_age", getMinAge());
        editor.putInt("max_age", getMaxAge());
        editor.putInt("min_distance", getMinDistance());
        editor.putInt("max_distance", getMaxDistance());
        editor.putBoolean("hide_anonymous", isOnlyWithName());
        editor.putBoolean("photos_only", isOnlyWithPhotos());
        editor.putInt("last_online", getLastConnected());
        editor.putString("q", getName());

        // apply commits in memory at once and writes to disk asynchronously, reporting no failure.
        editor.apply();
    }

    public int getGenderPreferenceId() {
        return GenderPreferenceId;
    }

    public void setGenderPreferenceId(int value) {
        GenderPreferenceId = value;
    }

    public int getLastConnected() {
        return LastConnected;
    }

    public void setLastConnected(int value) {
        LastConnected = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String value) {
        Name = value;
    }

    public int getMaxAge() {
        // Checked against the corrected minimum: MinAge 40 and MaxAge 30 give 130, as does any
        // value outside 13 to 130.
        if (MaxAge < 13 || MaxAge > 130 || MaxAge < getMinAge()) {
            return 130;
        }

        return MaxAge;
    }

    public void setMaxAge(int value) {
        MaxAge = value;
    }

    /**
     * Distances and LastConnected are kept as given, with no range check.
     */
    public int getMaxDistance() {
        return MaxDistance;
    }

    public void setMaxDistance(int value) {
        MaxDistance = value;
    }

    public int getMinAge() {
        // Out of range falls back to 18, unlike load's default of 13, which passes: MinAge 5
        // returns 18, MinAge 13 returns 13.
        if (MinAge < 13 || MinAge > 130) {
            return 18;
        }

        return MinAge;
    }

    public void setMinAge(int value) {
        MinAge = value;
    }

    public int getMinDistance() {
        return MinDistance;
    }

    public void setMinDistance(int value) {
        MinDistance = value;
    }

    public boolean isOnlyWithName() {
        return OnlyWithName;
    }

    public void setOnlyWithName(boolean value) {
        OnlyWithName = value;
    }

    public boolean isOnlyWithPhotos() {
        return OnlyWithPhotos;
    }

    public void setOnlyWithPhotos(boolean value) {
        OnlyWithPhotos = value;
    }
}
