/*
 * Tests what the main screen shows around its pages: the welcome sheet that sets privacy choices,
 * the rating sheet, the bottom bar's unread badges and tabs, and the toolbar avatar. Each test
 * opens the main screen through StreamFragmentTest.openMain. The welcome and rating tests rely on
 * repeated opens counting as later launches.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.models.Conversations;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.views.fragments.RateAppDialogFragment;
import com.evrovan.nearbylive.views.fragments.StreamFragmentTest;
import com.evrovan.nearbylive.views.fragments.WelcomeDialogFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.util.List;

public class NavigationDrawersBaseActivityTest extends AppTestBase {

    private static Dialog welcomeSheet(NavigationDrawersBaseActivity main) {
        // Finds the welcome fragment by its tag and returns its dialog, and throws if the sheet is
        // not shown.
        return ((WelcomeDialogFragment) main.getSupportFragmentManager().findFragmentByTag("welcome")).getDialog();
    }

    @Test
    public void theWelcomeSheetSendsThePrivacyChoicesToTheServerOnce() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        signIn(ann);
        NavigationDrawersBaseActivity main = StreamFragmentTest.openMain();
        StreamFragmentTest.page(main, 0);
        Dialog sheet = welcomeSheet(main);
        ((Spinner) sheet.findViewById(R.id.distancePrivacy)).setSelection(4);
        ((Spinner) sheet.findViewById(R.id.genderPrivacy)).setSelection(2);
        // Each choice reaches the server as soon as it is selected, before Done is pressed. The
        // stored value is the spinner position plus one, so position 4 gives privacy 5 and
        // position 2 gives gender privacy 3.
        waitFor("the choices made", () -> server().user(ann).privacy == 5 && server().user(ann).genderPrivacy == 3);
        sheet.findViewById(R.id.done).performClick();
        waitFor("the sheet to close", () -> main.getSupportFragmentManager().findFragmentByTag("welcome") == null);
        // Once Done has been pressed, a later open of the main screen must not show the sheet
        // again.
        assertNull(StreamFragmentTest.openMain().getSupportFragmentManager().findFragmentByTag("welcome"));
    }

    @Test
    public void theWelcomeSheetOnANewDeviceKeepsTheAccountsChoices() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        // The account's stored choices, set on the server before sign-in, must preselect the
        // spinners by their labels and be copied into the session profile.
        server().user(ann).privacy = 4;
        server().user(ann).genderPrivacy = 2;
        signIn(ann);
        Dialog sheet = welcomeSheet(StreamFragmentTest.openMain());
        assertEquals("Within 2,500 Miles", ((Spinner) sheet.findViewById(R.id.distancePrivacy)).getSelectedItem());
        assertEquals("Males Only", ((Spinner) sheet.findViewById(R.id.genderPrivacy)).getSelectedItem());
        assertEquals(List.of(4, 2), List.of(Session.getCurrent().profile.messagePrivacy, Session.getCurrent().profile.genderPrivacy));
    }

    @Test
    public void theRateSheetAppearsOnTheFourthLaunchOnly() {
        signIn(newUser("Ann", 3, 30, 51.5, -0.12));
        // Launches one to three open the main screen without the rating sheet, whose tag is
        // dialog.
        for (int launch = 1; launch <= 3; launch++)
            assertNull(StreamFragmentTest.openMain().getSupportFragmentManager().findFragmentByTag("dialog"));
        FragmentManager fm = StreamFragmentTest.openMain().getSupportFragmentManager();
        Dialog sheet = ((RateAppDialogFragment) fm.findFragmentByTag("dialog")).getDialog();
        sheet.findViewById(R.id.rateApp).performClick();
        Intent market = nextStarted();
        // Rating opens the store page for the app's own package through a market link.
        assertEquals("market://details?id=com.evrovan.nearbylive", market.getData().toString());
        waitFor("the sheet to close", () -> fm.findFragmentByTag("dialog") == null);
        assertNull(StreamFragmentTest.openMain().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void theBadgesFollowTheUnreadCountsTheTabsSwitchAndTheAvatarOpensTheProfile() {
        // Before Ann signs in, she posts and watches her post, then Bob comments on it and
        // messages her. Ann therefore starts with one unread conversation plus new stream and
        // notification activity.
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        StreamFragmentTest.postAs(ann, "Mine");
        int post = server().posts(ann).get(0).id;
        StreamFragmentTest.actAs(ann, () -> Stream.watch(null, post), () -> server().post(post).watchers.containsKey(ann));
        StreamFragmentTest.actAs(bob, () -> {
            Stream.postComment(null, post, "Nice", "");
            Conversations.sendMessage(null, ann, "Hi Ann", "");
        }, () -> !server().post(post).kids.isEmpty() && !server().conversation(ann, bob).isEmpty());
        signIn(ann);
        NavigationDrawersBaseActivity main = StreamFragmentTest.openMain();
        BottomNavigationView bar = main.findViewById(R.id.bottomBar);
        waitFor("the badges", () -> bar.getBadge(R.id.tab_livestream) != null && bar.getBadge(R.id.tab_conversations) != null
                && bar.getBadge(R.id.tab_notifications) != null);
        assertEquals(1, bar.getBadge(R.id.tab_conversations).getNumber());
        // Only the conversations badge carries a count, and the other two show without a number.
        assertFalse(bar.getBadge(R.id.tab_notifications).hasNumber());
        assertFalse(bar.getBadge(R.id.tab_livestream).hasNumber());

        // Reading the post as Ann clears the stream badge but leaves the conversations badge.
        Stream.getPost(null, post);
        waitFor("the stream badge to go", () -> !bar.getBadge(R.id.tab_livestream).isVisible());
        assertTrue(bar.getBadge(R.id.tab_conversations).isVisible());

        // The two arrays are matched by index, so each tab id must bring up the fragment whose tag
        // sits at the same position.
        int[] tabs = {R.id.tab_people, R.id.tab_conversations, R.id.tab_groups, R.id.tab_notifications, R.id.tab_livestream};
        String[] tags = {"people", "convos", "groups", "notifications", "stream"};
        for (int i = 0; i < tabs.length; i++) {
            bar.setSelectedItemId(tabs[i]);
            assertNotNull(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]));
        }

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        waitFor("the avatar", () -> toolbar.getNavigationIcon() != null);
        // The avatar sits in the toolbar's navigation button, which is clicked by finding the
        // toolbar's ImageButton children.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
