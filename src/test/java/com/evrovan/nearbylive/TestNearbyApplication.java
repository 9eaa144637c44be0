package com.evrovan.nearbylive;

import com.evrovan.nearbylive.stubserver.NearbyServer;

import java.lang.reflect.Field;

/**
 * NearbyApplication as the tests and the start command run it: the stand-in server is up and the
 * server address setting points at it before the app starts, and the static state that an earlier
 * test in this JVM left in the app's classes is cleared first.
 */
public class TestNearbyApplication extends NearbyApplication {
    public static NearbyServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) server = NearbyServer.start(0);
            System.setProperty("nearbylive.server", server.address());
            closeSocketConnection();
            clear("com.evrovan.nearbylive.data.Session", "_current", null);
            clear("com.evrovan.nearbylive.data.Session", "_hasUpdatedNotificationToken", false);
            clear("com.evrovan.nearbylive.data.AuthToken", "_current", "");
            clear("com.evrovan.nearbylive.data.AuthToken", "_hasReadFromSettings", false);
            clear("com.evrovan.nearbylive.data.utils.Settings", "_current", null);
            clear("com.evrovan.nearbylive.data.LocationHelper", "_current", null);
            clear("com.evrovan.nearbylive.data.transport.WebRequestQueue", "_queue", null);
            clear("com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity", "_profileBitmap", null);
            clear("com.evrovan.nearbylive.Recorder", "instance", null);
            // The screens of earlier tests stay registered there and would answer this test's broadcasts.
            clear("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
            setCurrentlyViewingConversionID("");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
