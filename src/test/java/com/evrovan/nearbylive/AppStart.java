package com.evrovan.nearbylive;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test suite): the stand-in server starts, then the app as
 * Android starts it (the Application, then the manifest's launcher activity) pointed at that server,
 * and what the first screen shows is printed.
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(type, launcher).setup().get();
        waitFor("the first screen", () -> true);
        System.out.println("Server: " + server().address());
        System.out.println("First screen: " + type.getSimpleName());
        System.out.println(screenText(first));
    }
}
