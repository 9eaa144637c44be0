/*
 * Covers the account page of the profile screen: changing the password, deactivating the account,
 * logging out, and showing points, rank and membership. Each test signs in and opens the profile
 * from the avatar through accountPage, which also sets the activity field that sheet() reads, then
 * works either through the tagged dialog fragment or an alert. assertBackAtTheLauncher checks the
 * end state both exit paths share: the login screen started with clear-top, the session and token
 * cleared, and still no session after the application starts again.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.transport.NearbyWebSocket;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.activities.LoginActivity;
import com.evrovan.nearbylive.views.activities.ProfileActivity;
import com.evrovan.nearbylive.views.activities.ProfileActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class EditProfileAccountFragmentTest extends AppTestBase {

    private ProfileActivity activity;

    /** Signs in as a new user and opens the account page from the avatar. */
    private View accountPage(String me) {
        signIn(me);
        activity = ProfileActivityTest.openFromTheAvatar();
        return ProfileActivityTest.page(activity, EditProfileAccountFragment.class).getView();
    }

    private Dialog sheet() {
        DialogFragment[] sheet = new DialogFragment[1];
        // Polls for the dialog fragment, its dialog and that the dialog is showing; the array lets
        // the lambda hand the found fragment out.
        waitFor("the sheet", () -> (sheet[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")) != null
                && sheet[0].getDialog() != null && sheet[0].getDialog().isShowing());
        return sheet[0].getDialog();
    }

    private static void assertBackAtTheLauncher() {
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The clear-top flag must be set so screens above the login one are removed from the back
        // stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(Session.getHasSession());
        // The token is reset to the empty string, not to null.
        assertEquals("", AuthToken.getCurrent());
        RuntimeEnvironment.getApplication().onCreate();   // the next start finds no session to resume
        assertFalse(Session.getHasSession());
    }

    @Test
    public void changingThePasswordNeedsThreeCharacters() {
        String me = newUser("Fay", 3, 33, 40.7, -74.0);
        accountPage(me).findViewById(R.id.changePassword).performClick();
        Dialog sheet = sheet();
        EditText password = sheet.findViewById(R.id.newPassword);
        // Two characters is one short of three, so the save is ignored and the sheet stays open.
        password.setText("ab");
        sheet.findViewById(R.id.saveBtn).performClick();
        assertTrue(sheet.isShowing());

        password.setText("n3w-pass");
        sheet.findViewById(R.id.saveBtn).performClick();
        waitFor("the new password", () -> server().user(me).password.equals("n3w-pass"));
        assertFalse(sheet.isShowing());
        // No log line may contain the new password.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("n3w-pass")));
    }

    @Test
    public void deactivatingTheAccountLogsOutAndRefusesTheNextLogIn() {
        // Created with a known e-mail and password so the login screen can try them again after
        // deactivation.
        String me = server().createUser("gus@mail.example", "pw-gus", "Gus", 2, 44, 40.7, -74.0);
        accountPage(me).findViewById(R.id.deactivateAccount).performClick();
        sheet().findViewById(R.id.saveBtn).performClick();
        waitFor("the logout", () -> !Session.getHasSession());
        assertTrue(server().user(me).deactivated);
        assertBackAtTheLauncher();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("gus@mail.example");
        ((EditText) login.findViewById(R.id.login_password)).setText("pw-gus");
        login.findViewById(R.id.login_button).performClick();
        TextView status = login.findViewById(R.id.login_status);
        // Instead of signing in, the login screen shows a status that mentions deactivation.
        waitFor("the refusal", () -> status.getText().toString().contains("deactivated"));
    }

    @Test
    public void loggingOutClearsTheSessionEvenWithASocketThatNeverOpened() {
        String me = newUser("Hal", 2, 50, 40.7, -74.0);
        View page = accountPage(me);
        // Before logging out, a fresh user's page reads Standard and N/A.
        assertEquals("Standard", ((TextView) page.findViewById(R.id.membershipType)).getText().toString());
        assertEquals("N/A", ((TextView) page.findViewById(R.id.rank)).getText().toString());
        // Swaps in a socket that was created but never connected; logout must still finish and
        // leave the socket field null.
        NearbyApplication.closeSocketConnection();
        NearbyApplication.socket = new NearbyWebSocket(RuntimeEnvironment.getApplication());

        page.findViewById(R.id.logoutBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout asks for confirmation in an alert, and its positive button goes ahead.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the logout", () -> !Session.getHasSession());
        assertNull(Session.getCurrent());
        assertNull(NearbyApplication.socket);
        // The isLoggedIn setting is stored as the string "false".
        assertEquals("false", Settings.readSetting("isLoggedIn", ""));
        assertBackAtTheLauncher();
    }

    @Test
    public void theAccountPageShowsPointsRankAndMembership() {
        String me = newUser("Dora", 3, 40, 40.7, -74.0);
        // Eli's second value is one above Dora's, and Dora's rank reads 2; both values exceed the
        // int range (2147483647), so 4000000000 appearing whole shows the long is displayed
        // without truncation.
        server().setPoints(newUser("Eli", 2, 40, 40.7, -74.0), 0, 4_000_000_001L);
        server().setPoints(me, 120, 4_000_000_000L);
        server().setGold(me, true);
        View account = accountPage(me);
        String text = String.join("\n", texts(account));
        assertTrue(text, text.contains("120") && text.contains("4000000000") && text.contains("Gold"));
        assertEquals("2", ((TextView) account.findViewById(R.id.rank)).getText().toString());
        // A Gold member is not shown the upgrade button.
        assertEquals(View.GONE, account.findViewById(R.id.upgradeMembership).getVisibility());
    }
}
