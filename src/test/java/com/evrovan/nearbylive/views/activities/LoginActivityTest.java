/*
 * Tests the login screen against the test server: login with e-mail and password, refusal of a
 * wrong password, resuming a saved session at start, registration behind a captcha, login through
 * a third-party account and the forgotten-password mail. Each request answers asynchronously, so
 * most tests fill the form, press a button and then wait for the session flag, a status text or
 * the server's state.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.views.CaptchaView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginActivityTest extends AppTestBase {

    /**
     * Builds a fresh screen, fills both fields and presses the login button, and the caller waits
     * for the outcome.
     */
    private LoginActivity logInWith(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void logInWithEmailAndPasswordOpensTheMainScreen() {
        String id = server().createUser("ann@mail.example", "pw-ann", "Ann", 3, 30, 51.5, -0.12);
        LoginActivity activity = logInWith("ann@mail.example", "pw-ann");
        waitFor("the session", Session::getHasSession);
        assertEquals(id, Session.getCurrent().profile.deviceProfileID);
        Intent next = nextStarted();
        // A successful login starts the main screen and finishes the login screen.
        assertEquals(NavigationDrawersBaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the password goes in the request body, so no logged request address holds it
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("pw-ann")));
    }

    @Test
    public void aWrongPasswordIsRefusedAndSaid() {
        server().createUser("bob@mail.example", "pw-bob", "Bob", 2, 40, 51.5, -0.12);
        LoginActivity activity = logInWith("bob@mail.example", "nope");
        TextView status = activity.findViewById(R.id.login_status);
        // The refusal appears as a status text that names the password, and no session is created.
        waitFor("the answer", () -> status.getText().toString().contains("password"));
        assertFalse(Session.getHasSession());
    }

    @Test
    public void aSavedSessionResumesAtTheNextStartWithConnectAndSocket() {
        String id = newUser("Cleo", 3, 28, 48.85, 2.35);
        signIn(id);
        RuntimeEnvironment.getApplication().onCreate();   // the next start: statics gone, files kept
        assertTrue(Session.getHasSession());

        // With a session already stored, starting the login screen goes straight on to the main
        // screen without any input.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(NavigationDrawersBaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the socket opens once the background connect has answered
        waitFor("the socket", () -> NearbyApplication.socket != null && NearbyApplication.socket.isOpen());
        // The socket counts as open on both ends only once the server has also registered a
        // connection for this user.
        waitFor("the server's end of it", () -> server().sockets(id) > 0);
    }

    @Test
    public void aReconnectAnswerTheSessionCannotTakeLogsOutWithoutReopeningTheSocket() {
        String id = newUser("Dan", 2, 31, 48.85, 2.35);
        signIn(id);
        server().user(id).pref = null;   // the answer then lacks the preferred language
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The background connect still answers, but the session cannot accept that answer, so the
        // app must log out and leave no socket behind.
        waitFor("the logout", () -> !Session.getHasSession());
        assertNull(NearbyApplication.socket);
    }

    @Test
    public void registeringNeedsTheCaptchaAnswer() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.show_register_button).performClick();
        CaptchaView captcha = activity.findViewById(R.id.register_captcha);
        // The captcha problem is fetched after the register form opens, so the test waits until
        // the view holds one.
        waitFor("the captcha", () -> captcha.getProblem() != null);
        ((EditText) activity.findViewById(R.id.login_email)).setText("dora@mail.example");
        EditText answer = activity.findViewById(R.id.register_captcha_answer);
        TextView status = activity.findViewById(R.id.login_status);

        answer.setText("wrong");
        activity.findViewById(R.id.register_button).performClick();
        waitFor("the refusal", () -> status.getText().toString().contains("do not match"));
        assertFalse(Session.getHasSession());

        // A refused answer brings a new problem. The old one is kept to detect the change, and the
        // server's answer to the new problem is then entered.
        String problem = captcha.getProblem();
        waitFor("a new captcha", () -> !problem.equals(captcha.getProblem()));
        answer.setText(server().captchaAnswer(captcha.getProblem()));
        activity.findViewById(R.id.register_button).performClick();
        waitFor("the session", Session::getHasSession);
        assertEquals(server().userByEmail("dora@mail.example").id, Session.getCurrent().profile.deviceProfileID);
    }

    @Test
    public void signingInWithAThirdPartyAccountCreatesAndReusesOneAccount() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.external_login_button).performClick();
        // The dialog's custom view holds the account field as its first child, and the address
        // typed there identifies the third-party account.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("eve@provider.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the session", Session::getHasSession);
        String id = Session.getCurrent().profile.deviceProfileID;
        assertEquals("1:eve@provider.example", server().user(id).external);

        // Restarting the application and logging out clears the session, so the second sign-in
        // must find the account that the first one made and return the same id.
        RuntimeEnvironment.getApplication().onCreate();
        Session.processLogout();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.external_login_button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("eve@provider.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the second session", Session::getHasSession);
        assertEquals(id, Session.getCurrent().profile.deviceProfileID);
    }

    @Test
    public void forgotPasswordMailsANewPassword() {
        server().createUser("fay@mail.example", "old-pw", "Fay", 3, 33, 40.7, -74.0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.login_status);
        activity.findViewById(R.id.forgot_password_button).performClick();
        // With the e-mail field empty, the button answers at once with a status asking for the
        // address.
        assertTrue(status.getText().toString().contains("e-mail address first"));

        ((EditText) activity.findViewById(R.id.login_email)).setText("fay@mail.example");
        activity.findViewById(R.id.forgot_password_button).performClick();
        waitFor("the mail", () -> server().lastMail("fay@mail.example") != null);
        String mail = server().lastMail("fay@mail.example");
        // The new password is the mail's last word, so a mail ending in "is K7x2" gives K7x2.
        String newPassword = mail.substring(mail.lastIndexOf(' ') + 1);
        // Logging in with it shows that the mailed password is accepted.
        logInWith("fay@mail.example", newPassword);
        waitFor("the session", Session::getHasSession);
    }
}
