package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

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
        assertEquals(NavigationDrawersBaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndSaid() {
        server().createUser("bob@mail.example", "pw-bob", "Bob", 2, 40, 51.5, -0.12);
        LoginActivity activity = logInWith("bob@mail.example", "nope");
        TextView status = activity.findViewById(R.id.login_status);
        waitFor("the answer", () -> status.getText().toString().contains("password"));
        assertFalse(Session.getHasSession());
    }
}
