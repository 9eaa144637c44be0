/*
 * Robolectric tests of the Alerts screen. Another user's actions are made through the app's own
 * calls, then the user they target signs in, opens the bottom bar's Alerts tab, and the tests
 * check rows, tabs, the unread badge, paging and read state. postAs and StreamFragmentTest.actAs
 * set up the data, and openAlerts builds the main activity and clicks the Alerts tab. alertsTab
 * selects a tab of the screen's pager and polls through page until that page's list holds the
 * wanted number of rows, so each check runs only after that page's load has finished. Every test
 * makes its own users, so their alert counts start empty.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.notifications.SystemMessage;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;
import com.evrovan.nearbylive.views.adapters.NotificationsAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NotificationsFragmentTest extends AppTestBase {

    /** Posts as the user and returns the new post's id. */
    private static int postAs(String profileId, String text) {
        StreamFragmentTest.postAs(profileId, text);
        // The first entry of the user's posts is taken as the post just written; the other tests
        // here also read get(0) as the newest.
        return server().posts(profileId).get(0).id;
    }

    /** The list of the Alerts screen's page at this position, once that page is made. */
    private static ListView page(FragmentActivity activity, int position) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("notifications");
        // The child fragment is looked up under the tag a FragmentPagerAdapter gives its pages,
        // "android:switcher:" plus the pager's view id and the position, so a page that was never
        // made gives null.
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        // Null is also returned while the page exists but its view is not yet created, which lets
        // waitFor keep polling instead of failing.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.listView);
    }

    /** Opens the tab of the Alerts screen at this position and returns its list once it holds count rows. */
    private static ListView alertsTab(FragmentActivity activity, int position, int count) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // Both conditions are polled together: a page that exists with a different row count keeps
        // the wait going, so a wrong count shows up as a timeout naming the tab.
        waitFor("alerts tab " + position, () -> page(activity, position) != null && page(activity, position).getCount() == count);
        return page(activity, position);
    }

    private static NavigationDrawersBaseActivity openAlerts() {
        // setup drives the activity through create, start and resume before the Alerts tab is
        // clicked.
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        activity.findViewById(R.id.tab_notifications).performClick();
        return activity;
    }

    @Test
    public void giftsFollowsViewsPropsAndCommentsArriveAsAlertsAndATapDoesWhatItsButtonSays() {
        String me = newUser("Alice", 3, 28, 51.5, -0.12);
        String bob = newUser("Bob", 2, 31, 51.51, -0.12);
        // Bob is given points so that the gift and the 10-point send below are not refused.
        server().setPoints(bob, 100, 100);
        int post = postAs(me, "Sunny day");
        Runnable[] acts = {() -> Account.follow(me, true), () -> People.getProfile(null, me, false), () -> People.sendGift(me, 1),
                () -> People.sendPoints(me, 10), () -> Stream.giveProps(null, post), () -> Stream.postComment(null, post, "Lovely", "")};
        // Each action runs as Bob, and the loop waits until Alice has i + 1 alerts before starting
        // the next, so the six alerts reach the server in this order and the comment, made last,
        // is the newest.
        for (int i = 0; i < acts.length; i++) {
            int n = i + 1;
            StreamFragmentTest.actAs(bob, acts[i], () -> server().alerts(me).size() == n);
        }
        signIn(me);

        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.bottomBar);
        // All six alerts are unread after sign-in, so the session's count must reach 6 before the
        // badge is checked.
        waitFor("the unread count", () -> Session.getCurrent().getUnreadSystemMessageCount() == 6);
        waitFor("the badge", () -> bar.getBadge(R.id.tab_notifications) != null && bar.getBadge(R.id.tab_notifications).isVisible());

        activity.findViewById(R.id.tab_notifications).performClick();
        ListView all = alertsTab(activity, 0, 6);
        // Row 0 is the newest alert, the comment: its title, the comment text, its age and a New
        // marker.
        assertEquals(List.of("Bob commented on your post", "Lovely", "moments ago", "New"), texts(all.getChildAt(0)));
        // Showing the list clears the bottom bar's badge even though no row has been tapped yet.
        waitFor("the badge to clear", () -> !bar.getBadge(R.id.tab_notifications).isVisible());
        // A comment alert's tap opens the post it names, passing the post id as "postId".
        all.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(ViewStreamPostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post, open.getIntExtra("postId", 0));
        // The tapped row's unread dot is hidden at once.
        assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.unread).getVisibility());

        // Expected first texts for tabs 1 to 5, newest first: gifts and points share tab 1, where
        // the points sent after the gift come first; then follows, profile views, props and
        // comments.
        String[][] tabs = {{"Bob sent you 10 points", "Bob sent you a gift: Rose"}, {"Bob is now following you"},
                {"Bob viewed your profile"}, {"Bob gave props to your post"}, {"Bob commented on your post"}};
        for (int t = 0; t < tabs.length; t++) {
            // Tab t + 1 must hold exactly as many rows as listed, so an alert filed under the
            // wrong tab fails the count.
            ListView list = alertsTab(activity, t + 1, tabs[t].length);
            for (int row = 0; row < tabs[t].length; row++) assertEquals(tabs[t][row], texts(list.getChildAt(row)).get(0));
        }
        // Tab 2 is the follows tab; its alert opens the follower's profile with Bob's id as
        // "profileId".
        alertsTab(activity, 2, 1).getChildAt(0).performClick();
        open = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob, open.getStringExtra("profileId"));
    }

    @Test
    public void alertsLoadPageByPageAnEmptyTabSaysSoAndATappedOneStaysReadAfterSigningInAgain() {
        String me = newUser("Alice", 3, 28, 51.5, -0.12);
        String bob = newUser("Bob", 2, 31, 51.51, -0.12);
        int post = postAs(me, "Sunny day");
        // Twenty-five comments give 25 alerts, more than the first page of 20.
        StreamFragmentTest.actAs(bob, () -> {
            for (int i = 1; i <= 25; i++) Stream.postComment(null, post, "Comment " + i, "");
        }, () -> server().alerts(me).size() == 25);
        signIn(me);
        NavigationDrawersBaseActivity activity = openAlerts();
        ListView all = alertsTab(activity, 0, 20);
        // Scrolling to row 19, the last one loaded, binds it and so asks for the next page, which
        // brings the list to all 25.
        all.setSelection(19);
        alertsTab(activity, 0, 25);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // No follow happened in this test, so the follows tab shows its empty text.
        waitFor("an empty Following tab", () -> texts(activity.getWindow().getDecorView()).contains("No notifications"));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        // Row 0 must be laid out as the first visible child before getChildAt(0) is tapped; the
        // tap marks the newest alert read.
        all.setSelection(0);
        waitFor("the top row", () -> all.getFirstVisiblePosition() == 0);
        all.getChildAt(0).performClick();

        // Signing in again and building a new activity drops all screen state, so the read mark
        // checked next must have been kept outside this screen.
        signIn(me);
        ListView again = alertsTab(openAlerts(), 0, 20);
        // The tapped alert stays read while its unread neighbour keeps its dot.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.unread).getVisibility());
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.unread).getVisibility());
    }

    @Test
    public void aRowReusedForAnAlertWithoutAButtonDoesNothingWhenTapped() {
        String me = newUser("Alice", 3, 28, 51.5, -0.12);
        // One follow alert gives Alice a single row whose tap would open Bob's profile.
        StreamFragmentTest.actAs(newUser("Bob", 2, 31, 51.51, -0.12), () -> Account.follow(me, true), () -> server().alerts(me).size() == 1);
        signIn(me);
        ListView all = alertsTab(openAlerts(), 0, 1);
        // A SystemMessage with only text and an id set is an alert with no button.
        SystemMessage plain = new SystemMessage();
        plain.messageText = "Welcome to Nearby";
        plain.messageID = 999;
        NotificationsAdapter adapter = (NotificationsAdapter) all.getAdapter();
        adapter.insert(plain, 0);
        // The view now showing the follow alert is passed as convertView, so the adapter rebinds a
        // recycled row and any click action left from the follow alert must not survive the
        // rebind.
        View row = adapter.getView(0, all.getChildAt(0), all);
        row.performClick();
        // Nothing is started and the follow alert stays unread, so the tap did neither the old
        // row's action nor its read marking.
        assertNull(nextStarted());
        assertFalse(Session.getCurrent().getNotificationStatusManager().hasReadNotification(server().alerts(me).get(0).id));
    }

    @Test
    public void aPageAskedForTwiceOrCutShortByARefreshIsShownOnce() {
        String me = newUser("Alice", 3, 28, 51.5, -0.12);
        int post = postAs(me, "Sunny day");
        StreamFragmentTest.actAs(newUser("Bob", 2, 31, 51.51, -0.12), () -> {
            for (int i = 1; i <= 25; i++) Stream.postComment(null, post, "Comment " + i, "");
        }, () -> server().alerts(me).size() == 25);
        signIn(me);
        // The first page holds 20 of the 25 alerts.
        ListView all = alertsTab(openAlerts(), 0, 20);
        NotificationsAdapter adapter = (NotificationsAdapter) all.getAdapter();
        // The last row bound twice asks for the next page; a pull to refresh comes before it arrives.
        adapter.getMoreNotifications();
        adapter.getMoreNotifications();
        adapter.getNotifications();
        // The refresh answer alone must set the list: 20 rows with the spinner off.
        waitFor("the first page", () -> adapter.getCount() == 20 && !((SwipeRefreshLayout) all.getParent()).isRefreshing());
        // Polling until a second has passed gives the answers to the two superseded next-page
        // requests time to arrive, so the count check below also covers answers that land late.
        long end = System.currentTimeMillis() + 1000;
        waitFor("any late answer", () -> System.currentTimeMillis() > end);
        // Still 20 with the newest alert first: neither the duplicate request nor the one
        // overtaken by the refresh appended rows.
        assertEquals(20, adapter.getCount());
        assertEquals(server().alerts(me).get(0).id, adapter.getItem(0).messageID);
    }
}
