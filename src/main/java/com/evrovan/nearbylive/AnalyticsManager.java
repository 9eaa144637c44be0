/*
 * Thin wrapper around the application's analytics tracker, reached through one lazily created
 * shared instance. Each method first checks that NearbyApplication.getTracker() is not null and
 * silently does nothing otherwise, so callers need no guard of their own.
 */
package com.evrovan.nearbylive;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {

    /**
     * Created on the first getInstance() call and reused by every later call.
     */
    private static AnalyticsManager _instance;

    public static AnalyticsManager getInstance() {
        if (_instance == null) {
            _instance = new AnalyticsManager();
        }
        return _instance;
    }

    public void setUserId(String id) {
        if (NearbyApplication.getTracker() != null) {
            NearbyApplication.getTracker().setUserId(id);
        }
    }

    /**
     * Sets the user ID before logging the login event, so the event is tied to the given ID; type
     * is recorded as the event's method parameter.
     */
    public void logUserSignin(String id, String type) {
        if (NearbyApplication.getTracker() != null) {
            NearbyApplication.getTracker().setUserId(id);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, type);
            NearbyApplication.getTracker().logEvent(FirebaseAnalytics.Event.LOGIN,bundle);
        }
    }

    public void setUserPropery(String name, String value) {
        if (NearbyApplication.getTracker() != null) {
            NearbyApplication.getTracker().setUserProperty(name, value);
        }
    }

    /**
     * The logout event is logged before the user ID is cleared, so it is still recorded under the
     * signed-in ID.
     */
    public void logUserSignout() {
        if (NearbyApplication.getTracker() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, "Manual");
            NearbyApplication.getTracker().logEvent("logout",bundle);
            NearbyApplication.getTracker().setUserId(null);
        }
    }
}
