package com.evrovan.nearbylive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app (TestNearbyApplication) against the stand-in server started in this JVM, and waits
 * on the main looper for what the server's answers do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestNearbyApplication.class)
public abstract class AppTestBase {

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
        waitFor("the session", Session::getHasSession);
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
