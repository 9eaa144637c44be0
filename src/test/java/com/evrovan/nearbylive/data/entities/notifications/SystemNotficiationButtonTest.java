/*
 * Clicks a SystemNotficiationButton for each kind of target string and checks the outcome. A
 * "MSG:" target shows its text in a dialog, and the gold page and edit profile targets start their
 * screens. A Profile= target starts nothing, and an unknown target shows a not-supported dialog.
 */
package com.evrovan.nearbylive.data.entities.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.views.activities.BuyGoldMembershipActivity;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SystemNotficiationButtonTest extends AppTestBase {

    private static String dialogText() {
        // Reads the message line of the dialog shown last, so each check sees the dialog its own
        // click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachKindOfDestinationOpensWhatItNames() {
        signIn(newUser("Alice", 3, 28, 51.5, -0.12));
        // Setting up the screen may start other activities; the loop below drains them, so each
        // assertion sees only what its click started.
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        while (nextStarted() != null) ;

        new SystemNotficiationButton("OK", "MSG:Welcome to Nearby").click(activity, activity);
        assertEquals("Welcome to Nearby", dialogText());
        new SystemNotficiationButton("Try Gold", "GoldMemberPage.xaml").click(activity, activity);
        assertEquals(BuyGoldMembershipActivity.class.getName(), nextStarted().getComponent().getClassName());
        new SystemNotficiationButton("Edit", "EditProfile=photo").click(activity, activity);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        new SystemNotficiationButton("Profile", "Profile=119414").click(activity, activity);
        assertNull(nextStarted());
        new SystemNotficiationButton("Open", "Store").click(activity, activity);
        assertEquals("Sorry, this notification type is not yet supported for this platform.", dialogText());
    }
}
