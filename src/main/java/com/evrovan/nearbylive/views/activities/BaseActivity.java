/*
 * Base activity that gets the Firebase Analytics instance in onCreate and offers thin wrappers for
 * user properties, user id, current screen and events. Each wrapper checks for null, so calls made
 * before onCreate are dropped instead of throwing.
 */
package com.evrovan.nearbylive.views.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Lets AppCompat views load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public void LogUserProperty(String name, String value)
    {
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void LogUserId(String id){
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.setUserId(id);
    }

    public void SetCurrentScreen(String screenClass, String screenName){
        // Passes this activity as the first argument, so the screen is recorded against the
        // calling activity.
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.setCurrentScreen(this, screenClass, screenName);
    }

    public void LogEvent(String event, Bundle data)
    {
        if (mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(event, data);
    }
}
