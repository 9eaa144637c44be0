package com.evrovan.nearbylive;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.evrovan.nearbylive.stubserver.NearbyServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * NearbyApplication as the tests and the start command run it: the stand-in server is up and the
 * server address setting points at it before the app starts, and the static state that an earlier
 * test in this JVM left in the app's classes is cleared first. Requests wait up to 20 s for the
 * server and are sent once: a loaded test machine must not turn a slow answer into a failure or a
 * repeated post.
 */
public class TestNearbyApplication extends NearbyApplication {
    public static NearbyServer server;
    /** The activities a test started and has not destroyed; AppTestBase closes them after the test. */
    static final List<Activity> open = new ArrayList<>();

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
            Field queue = Class.forName("com.evrovan.nearbylive.data.transport.WebRequestQueue").getDeclaredField("_queue");
            queue.setAccessible(true);
            if (queue.get(null) != null) ((RequestQueue) queue.get(null)).stop();
            BasicNetwork network = new BasicNetwork(new HurlStack());
            RequestQueue patient = new RequestQueue(new NoCache(), request -> {
                request.setRetryPolicy(new DefaultRetryPolicy(20_000, 0, 1f));
                return network.performRequest(request);
            });
            patient.start();
            queue.set(null, patient);
            clear("com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity", "_profileBitmap", null);
            clear("com.evrovan.nearbylive.Recorder", "instance", null);
            // The screens of earlier tests stay registered there and would answer this test's broadcasts.
            clear("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
            setCurrentlyViewingConversionID("");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { open.add(activity); }
            public void onActivityDestroyed(Activity activity) { open.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    private static void clear(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
