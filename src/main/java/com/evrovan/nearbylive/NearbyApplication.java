package com.evrovan.nearbylive;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.evrovan.nearbylive.billing.util.IabHelper;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.transport.NearbyWebSocket;
import com.evrovan.nearbylive.data.utils.Settings;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the process-wide state the app reaches statically: the context, the analytics tracker,
 * the WebSocket and the conversation on screen.
 */
public class NearbyApplication extends Application {
    public static NearbyWebSocket socket;
    private static Context appContext;
    private static FirebaseAnalytics tracker;
    private static String currentlyViewingConversationId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // Read once per launch; the settings screen says a change applies at the next launch.
        AppCompatDelegate.setDefaultNightMode(Settings.getCurrent().getIsDarkMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        Fresco.initialize(this);

        // No google-services.json is processed, so the options are local values with no Firebase
        // project behind them. Without Firebase the app runs with no tracker and no push token.
        try {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("local-api-key")
                    .setProjectId("nearby-live")
                    .setGcmSenderId("000000000000")
                    .build());
            tracker = FirebaseAnalytics.getInstance(this);
        } catch (Exception ex) {
            Log.e("Nearby", "Firebase unavailable: " + ex);
        }

        GcmIntentService.SetupChannels(this);
        Session.restoreSession();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static FirebaseAnalytics getTracker() {
        return tracker;
    }

    public static String getCurrentlyViewingConversionID() {
        return currentlyViewingConversationId;
    }

    public static void setCurrentlyViewingConversionID(String profileId) {
        currentlyViewingConversationId = profileId;
    }

    /**
     * Keeps a socket that is open or still connecting; otherwise connects a new one.
     */
    public static void openSocketConnection() {
        if (socket != null && !socket.isClosed()) return;
        socket = new NearbyWebSocket(appContext);
        socket.connect();
    }

    public static void closeSocketConnection() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Sets up the store connection after a reconnect. Owned purchases would be finished through
     * Gift.processPointPurchase; IabHelper offers no inventory query, so this ends at the setup
     * result.
     */
    public static void checkForPurchases() {
        new IabHelper(appContext, "YOUR_BASE64_ENCODED_PUBLIC_KEY")
                .startSetup(result -> Log.d("IAB", "Purchase check: " + result));
    }
}
