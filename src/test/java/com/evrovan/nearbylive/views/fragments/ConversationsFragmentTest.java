/*
 * Checks the conversations tab, a pager with two list pages, one for all conversations and one for
 * active ones, filled from the stub server and filtered by an unread menu toggle. The first test
 * seeds messages from three users with controlled dates and read flags, compares the flattened row
 * text of each page, and opens a conversation from a row. The second loads 27 conversations in
 * pages of 25 across reloads caused by the toggle, and checks that a failed load still stops the
 * refresh spinner.
 */
package com.evrovan.nearbylive.views.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ConversationsFragmentTest extends AppTestBase {

    /**
     * Joins every text in the list view with "|", so one row contributes its name, its preview
     * and, where shown, an unread count; e.g. "Bob|[Voice Message]|2".
     */
    private static String rows(Fragment page) {
        return String.join("|", texts(page.getView().findViewById(R.id.listView)));
    }

    @Test
    public void theListShowsAllOrActiveConversationsAndCanKeepUnreadOnes() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 32, 51.51, -0.12);
        String cat = newUser("Cat", 3, 28, 51.52, -0.12);
        String dan = newUser("Dan", 2, 40, 51.53, -0.12);
        server().sendMessage(cat, ann, "[PHOTO-MSG]abcd1234");
        // Moves Cat's message two days into the past; the active page then leaves Cat out while
        // the all page keeps Cat last.
        server().conversation(ann, cat).get(0).date -= 2 * 24 * 3600_000L;
        server().sendMessage(dan, ann, "Seen it");
        // Marks Dan's message read, so Dan's row shows no count and the unread filter drops Dan.
        server().conversation(ann, dan).get(0).read = true;
        server().sendMessage(bob, ann, "Hi Ann");
        // Bob's latest message sets his preview, shown as "[Voice Message]", and his two unread
        // messages give the count 2.
        server().sendMessage(bob, ann, "[VOICE-MSG]nope");
        signIn(ann);

        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_conversations);
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("convos");
        waitFor("the pages", () -> pager.getChildFragmentManager().getFragments().size() == 2);
        List<Fragment> pages = pager.getChildFragmentManager().getFragments();
        // The order of the child fragments is not relied on: the page whose ARG_ACTIVE_ONLY
        // argument is true is the active one, and the other is all.
        Fragment all = pages.get(0).getArguments().getBoolean(ConversationsFragment.ARG_ACTIVE_ONLY) ? pages.get(1) : pages.get(0);
        Fragment active = all == pages.get(0) ? pages.get(1) : pages.get(0);
        // Rows run newest first: Bob, then Dan, then the two-day-old Cat.
        waitFor("all rows", () -> rows(all).equals("Bob|[Voice Message]|2|Dan|Seen it|Cat|[Picture Message]|1"));
        waitFor("active rows", () -> rows(active).equals("Bob|[Voice Message]|2|Dan|Seen it"));

        MenuItem unread = shadowOf(activity).getOptionsMenu().findItem(R.id.menuUnread);
        // Selecting the item toggles the unread filter; only the all page changes, and the active
        // page still lists Dan.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, unread);
        waitFor("unread rows", () -> rows(all).equals("Bob|[Voice Message]|2|Cat|[Picture Message]|1"));
        assertTrue(unread.isChecked());
        assertEquals("Bob|[Voice Message]|2|Dan|Seen it", rows(active));
        // Going to the other page and back builds the menu anew; it still shows the filter.
        ViewPager tabs = pager.getView().findViewById(R.id.view_pager);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        // Runs pending main-thread work so the rebuilt menu exists before it is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuUnread).isChecked());

        ListView list = all.getView().findViewById(R.id.listView);
        while (nextStarted() != null) ;
        // With the filter on, row 0 is Bob, so the opened conversation must carry his id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = nextStarted();
        assertEquals(ViewConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob, opened.getStringExtra("profileId"));
    }

    @Test
    public void theListPagesToItsEndAgainAfterAReloadAndAFailedLoadStopsTheSpinner() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        // 27 conversations, more than a first page of 25, so a second load must bring the last 2.
        for (int i = 0; i < 27; i++) server().sendMessage(newUser("User " + i, 2, 30, 51.5, -0.12), ann, "Hi " + i);
        signIn(ann);
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_conversations);
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("convos");
        waitFor("the pages", () -> pager.getChildFragmentManager().getFragments().size() == 2);
        View all = pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> !f.getArguments().getBoolean(ConversationsFragment.ARG_ACTIVE_ONLY)).findFirst().get().getView();
        ListView list = all.findViewById(R.id.listView);
        SwipeRefreshLayout refresh = all.findViewById(R.id.refresh);
        MenuItem unread = shadowOf(activity).getOptionsMenu().findItem(R.id.menuUnread);
        // Runs twice, toggling the unread filter between rounds, to check that a reload resets
        // paging so the end of the list can be reached again.
        for (int round = 0; round < 2; round++) {
            waitFor("the first page", () -> list.getCount() == 25 && !refresh.isRefreshing());
            waitFor("the last page", () -> {
                // Scrolling to the last row inside the poll keeps asking for the next page until
                // all 27 rows are loaded.
                list.setSelection(list.getCount() - 1);
                return list.getCount() == 27 && !refresh.isRefreshing();
            });
            // Back to the top and down to the last row again: the page after it is empty.
            list.setSelection(0);
            shadowOf(getMainLooper()).idle();
            // Row 26 is the last of 27; scrolling there asks for a page past the end, which comes
            // back empty and must still end the refresh.
            list.setSelection(26);
            waitFor("the empty page", () -> !refresh.isRefreshing());
            // Only the unread filter changes: every conversation here is unread.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, unread);
        }
        // Two toggles put the filter back where it started, and the reload shows the first 25
        // again.
        waitFor("the first page", () -> list.getCount() == 25 && !refresh.isRefreshing());
        String address = System.getProperty("nearbylive.server");
        // Points the app at a different local address so that the reload fails; the finally block
        // restores the stub server's address for later tests.
        System.setProperty("nearbylive.server", "http://127.0.0.1:9");
        try {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, unread);
            // The refresh starts at once on the toggle, before the failing load returns.
            assertTrue(refresh.isRefreshing());
            waitFor("the spinner to stop", () -> !refresh.isRefreshing());
        } finally {
            System.setProperty("nearbylive.server", address);
        }
    }
}
