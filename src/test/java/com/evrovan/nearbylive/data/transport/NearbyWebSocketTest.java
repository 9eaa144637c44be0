/*
 * Checks live delivery over the socket while the main screen shows its conversations tab. A
 * message from Bob raises the tab badge to 1, and opening his conversation shows the message and
 * clears the badge. Later messages from Bob appear in the open conversation, while one from Cat
 * only raises the badge.
 */
package com.evrovan.nearbylive.data.transport;

import static org.junit.Assert.assertFalse;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NearbyWebSocketTest extends AppTestBase {

    private static int badge(BottomNavigationView bar) {
        BadgeDrawable badge = bar.getBadge(R.id.tab_conversations);
        // A missing or hidden badge counts as zero unread.
        return badge == null || !badge.isVisible() ? 0 : badge.getNumber();
    }

    @Test
    public void aMessageFromTheOtherArrivesInTheOpenConversationAndTheBadgeFollows() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 32, 51.51, -0.12);
        String cat = newUser("Cat", 3, 28, 51.52, -0.12);
        signIn(ann);
        // Waits for exactly one socket for Ann, not at least one, before the main screen opens.
        waitFor("the socket", () -> server().sockets(ann) == 1);
        NavigationDrawersBaseActivity main = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        BottomNavigationView bar = main.findViewById(R.id.bottomBar);
        // The list on the conversations tab reloads on every count change, and so corrects a count
        // that a late answer to an earlier request brought back.
        bar.setSelectedItemId(R.id.tab_conversations);

        server().sendMessage(bob, ann, "Hi Ann");
        waitFor("the badge", () -> badge(bar) == 1);
        ViewConversationActivity chat = openConversation(bob);
        waitFor("the message", () -> screenText(chat).contains("Hi Ann"));
        waitFor("the badge to clear", () -> badge(bar) == 0);

        server().sendMessage(cat, ann, "Hi from Cat");
        server().sendMessage(bob, ann, "Still there?");
        waitFor("the live message", () -> screenText(chat).contains("Still there?"));
        // The badge is 1, not 2: Bob's message is read in the open conversation, so only Cat's
        // counts.
        waitFor("the badge", () -> badge(bar) == 1);
        assertFalse(screenText(chat).contains("Hi from Cat"));
    }
}
