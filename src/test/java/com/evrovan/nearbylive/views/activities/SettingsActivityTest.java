/*
 * Robolectric tests for the settings screen, reached from the account page of the profile screen
 * through ProfileActivityTest's helpers. choose() picks an entry in a list setting through its
 * dialog, and tap() clicks a setting and then runs the main looper. notificationsShown() tests the
 * notification switch by delivering a push to GcmIntentService. Server-side effects are awaited on
 * server(), while local ones are read from Settings.getCurrent() or from the screens that settings
 * start.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.GcmIntentService;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.fragments.EditProfileAccountFragment;
import com.evrovan.nearbylive.views.fragments.SettingsFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SettingsActivityTest extends AppTestBase {

    /** Opens the settings from the account page of the profile screen. */
    private static SettingsFragment openSettings() {
        return openSettings(ProfileActivityTest.openFromTheAvatar());
    }

    /**
     * Clicks the account settings button and checks that the started intent targets
     * SettingsActivity. It then builds that activity from the intent and returns the fragment in
     * its container.
     */
    private static SettingsFragment openSettings(ProfileActivity profile) {
        ProfileActivityTest.page(profile, EditProfileAccountFragment.class).getView().findViewById(R.id.accountSettings).performClick();
        Intent next = nextStarted();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the list setting and the choice in the dialog it opens. */
    private static void choose(SettingsFragment settings, String key, String choice) {
        // Clicks the list setting and waits until the dialog fragment, found under the preference
        // library's fixed tag, has a dialog. The dialog's list is not laid out, so the row view
        // for the click is built straight from the adapter. Waiting for the fragment to go away
        // ensures the choice is applied before the caller checks anything.
        ListPreference preference = settings.findPreference(key);
        preference.performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor("the choices", () -> (dialog[0] = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")) != null && dialog[0].getDialog() != null);
        ListView list = ((AlertDialog) dialog[0].getDialog()).getListView();
        // findIndexOfValue matches the setting's entry values, so the choice must be one of them,
        // such as "Within 5 Miles".
        int position = preference.findIndexOfValue(choice);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor("the dialog to close", () -> settings.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") == null);
    }

    private static void tap(SettingsFragment settings, String key) {
        settings.findPreference(key).performClick();
        // Runs whatever the click posted to the main thread before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** How many notifications a system push leaves on the device. */
    private static int notificationsShown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll empties the manager first, so the count covers this one push only. The result
        // is 1 when the push showed a notification and 0 when it did not.
        manager.cancelAll();
        Robolectric.buildService(GcmIntentService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("nearby@fcm.example").setData(Map.of("title", "Nearby", "alert", "Hello")).build());
        return shadowOf(manager).size();
    }

    @Test
    public void privacyAndLanguageChoicesReachTheServer() {
        String me = newUser("Ida", 3, 27, 51.5, -0.12);
        signIn(me);
        SettingsFragment settings = openSettings();

        choose(settings, SettingsFragment.PRIVACY_KEY, "Within 5 Miles");
        // As the waits show, "Within 5 Miles" is privacy 2 on the server and "Females Only" is
        // gender privacy 3. The summary check shows that the list setting displays its chosen
        // entry.
        waitFor("the message privacy", () -> server().user(me).privacy == 2);
        choose(settings, SettingsFragment.PRIVACY_KEY_GENDER, "Females Only");
        waitFor("the gender privacy", () -> server().user(me).genderPrivacy == 3);
        assertEquals("Within 5 Miles", settings.findPreference(SettingsFragment.PRIVACY_KEY).getSummary().toString());

        // The language filter is a switch: the first tap sets the server's pref to "en", and the
        // second clears it to empty.
        tap(settings, SettingsFragment.LANG_FILTER);
        waitFor("the language filter", () -> server().user(me).pref.equals("en"));
        tap(settings, SettingsFragment.LANG_FILTER);
        waitFor("the filter off", () -> server().user(me).pref.isEmpty());
    }

    @Test
    public void localSettingsTakeEffectAndOpenTheBlockListAndPrivacyScreens() {
        String me = newUser("Jon", 2, 31, 51.5, -0.12);
        String far = newUser("Kim", 3, 29, 51.5, -1.56);
        // Kim is put on Jon's server-side block list before sign-in, so the block list screen has
        // a row to show.
        server().user(me).blocks.put(far, System.currentTimeMillis());
        signIn(me);
        SettingsFragment settings = openSettings();

        // The switch starts in step with the stored unit, and one tap must turn kilometres off.
        assertEquals(Settings.getCurrent().getIsKilometers(), ((TwoStatePreference) settings.findPreference(SettingsFragment.UNIT_OF_MEASUREMENT_KEY)).isChecked());
        tap(settings, SettingsFragment.UNIT_OF_MEASUREMENT_KEY);
        assertFalse(Settings.getCurrent().getIsKilometers());
        ProfileEntity[] kim = new ProfileEntity[1];
        // Fetching Kim's profile after the switch shows that formatted distances follow the new
        // unit, here "62 mi".
        People.getProfile(new DataCallback<ProfileEntity>() {
            public void onData(ProfileEntity profile) { kim[0] = profile; }
            public void onError() { }
        }, far, false);
        waitFor("the profile", () -> kim[0] != null);
        assertEquals("62 mi", kim[0].getDistance());

        tap(settings, SettingsFragment.VIDEO_QUALITY);
        assertTrue(Settings.getCurrent().getIsHighQualityVideo());

        tap(settings, SettingsFragment.DARK_MODE);
        // Turning dark mode on stores the flag at once and opens a dialog whose message says it
        // applies next time.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("next time"));
        assertTrue(Settings.getCurrent().getIsDarkMode());

        // Notifications show by default; after the switch is tapped, the same push shows none.
        assertEquals(1, notificationsShown());
        tap(settings, "pref_show_notifications");
        assertEquals(0, notificationsShown());

        tap(settings, SettingsFragment.BLOCK_LIST_KEY);
        // The block list opens BlockActivity, which is built from the started intent and must list
        // Kim. The privacy policy entry opens PrivacyActivity, which must show some text.
        BlockActivity blocks = Robolectric.buildActivity(BlockActivity.class, nextStarted()).setup().get();
        waitFor("the blocked user", () -> screenText(blocks).contains("Kim"));
        tap(settings, "privacy_policy");
        Intent privacy = nextStarted();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertFalse(screenText(Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get()).isEmpty());
    }

    @Test
    public void theSettingsShowThePrivacyChosenOnTheWelcomeSheet() {
        String me = newUser("Lea", 3, 35, 51.5, -0.12);
        signIn(me);
        NavigationDrawersBaseActivity main = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        // The main screen shows a dialog fragment tagged "welcome" for this user. Spinner
        // positions 4 and 1 reach the server as privacy 5 and gender privacy 2. The settings then
        // show these as "Followers Only" and "Males Only".
        Dialog welcome = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("welcome")).getDialog();
        ((Spinner) welcome.findViewById(R.id.distancePrivacy)).setSelection(4);
        ((Spinner) welcome.findViewById(R.id.genderPrivacy)).setSelection(1);
        waitFor("the privacy", () -> server().user(me).privacy == 5 && server().user(me).genderPrivacy == 2);
        welcome.findViewById(R.id.done).performClick();

        // The same main activity is passed on, so the avatar tap happens on the screen where the
        // welcome sheet was answered.
        SettingsFragment settings = openSettings(ProfileActivityTest.openFromTheAvatar(main));
        assertEquals("Followers Only", ((ListPreference) settings.findPreference(SettingsFragment.PRIVACY_KEY)).getValue());
        assertEquals("Males Only", ((ListPreference) settings.findPreference(SettingsFragment.PRIVACY_KEY_GENDER)).getValue());
    }
}
