package com.evrovan.nearbylive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.LocationHelper;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.entities.ConnectionResponseEntity;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.LocationUtil;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.stubserver.NearbyServer;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.google.firebase.messaging.RemoteMessage;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app (TestNearbyApplication) against the stand-in server started in this JVM, and waits
 * on the main looper for what the server's answers do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestNearbyApplication.class)
public abstract class AppTestBase {

    /** Screens left open would go on loading (a list asks for its next page whenever its end shows) in the next test. */
    @After
    public void closeScreens() {
        for (Activity activity : new ArrayList<>(TestNearbyApplication.open)) {
            try {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            } catch (RuntimeException ignored) {
            }
        }
        TestNearbyApplication.open.clear();
    }

    protected static NearbyServer server() {
        return TestNearbyApplication.server;
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new account on the server at the given place; returns its profile id. */
    protected static String newUser(String name, int gender, int age, double lat, double lon) {
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@mail.example";
        return server().createUser(email, "secret", name, gender, age, lat, lon);
    }

    /** Signs the app in as this user the way LoginActivity does after a successful log in. */
    protected static void signIn(String profileId) {
        Session before = Session.getCurrent();
        LocationHelper.getCurrent().setLocation(LocationUtil.parse(server().user(profileId).lat, server().user(profileId).lon));
        AuthToken.setCurrent(server().signIn(profileId));
        Settings.saveSetting("isLoggedIn", "true");
        android.location.Location here = LocationHelper.getCurrent().getLocation();
        Account.connect(new DataCallback<ConnectionResponseEntity>() {
            @Override
            public void onData(ConnectionResponseEntity response) {
                Session.createSession(response);
            }

            @Override
            public void onError() {
            }
        }, here.getLatitude(), here.getLongitude());
        waitFor("the session", () -> Session.getHasSession() && Session.getCurrent() != before);
    }

    /** Opens the conversation with this profile, as a conversation row does. */
    protected static ViewConversationActivity openConversation(String profileId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewConversationActivity.class)
                .putExtra("profileId", profileId).putExtra("imageId", "");
        return Robolectric.buildActivity(ViewConversationActivity.class, intent).setup().get();
    }

    /** The push service hands the app a new device token; waits until the server holds it. */
    protected static void registerForPushes(String profileId) {
        Robolectric.buildService(GcmIntentService.class).create().get().onNewToken("device-" + profileId);
        waitFor("the push token", () -> server().user(profileId).pushToken.equals("device-" + profileId));
    }

    /** Hands a data message to a newly started push service, as the push service does. */
    protected static void deliverPush(Map<String, String> data) {
        Robolectric.buildService(GcmIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("nearby@fcm.example").setData(data).build());
    }

    /** The last push the server sent to the user's device. */
    protected static Map<String, String> lastPush(String profileId) {
        List<Map<String, String>> all = server().pushes(profileId);
        return all.get(all.size() - 1);
    }

    /** The notification the app posted under this id, or null. */
    protected static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The next activity the app started, as an intent. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Every text shown under this view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected static String screenText(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
