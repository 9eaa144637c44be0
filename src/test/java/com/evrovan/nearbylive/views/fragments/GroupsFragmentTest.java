/*
 * Tests the groups tab, whose pager holds a my-groups page at position 0 and a search page at
 * position 1, against groups seeded on the stub server. Helpers find a page by the tag the pager
 * adapter gives it, wait until its view shows a given text, and open a tapped group's stream
 * screen from the started intent. Tests cover listing and searching, posting into a group, the New
 * marker clearing after the stream is read, the empty search message, a timestamp string, and the
 * pages coming back after the activity is recreated.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.groups.GroupEntity;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.views.activities.GroupStreamActivity;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class GroupsFragmentTest extends AppTestBase {

    /** The view of the Groups tab's page at this position (0 my groups, 1 search), once it is made. */
    private static View groupsPage(FragmentActivity activity, int position) {
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("groups");
        // Pages are found by the "android:switcher:<pager id>:<position>" tag that a
        // FragmentPagerAdapter gives its fragments; the result is null until both the pager and
        // the page exist.
        Fragment page = pager == null ? null : pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return page == null ? null : page.getView();
    }

    private static View waitForPage(FragmentActivity activity, int position, String shows) {
        // A null page and missing text both keep the poll going; the view is looked up again on
        // every try because the page may be made later.
        waitFor("the group page showing " + shows, () -> groupsPage(activity, position) != null && texts(groupsPage(activity, position)).contains(shows));
        return groupsPage(activity, position);
    }

    private static NavigationDrawersBaseActivity openGroupsTab() {
        NavigationDrawersBaseActivity activity = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
        activity.findViewById(R.id.tab_groups).performClick();
        return activity;
    }

    private static GroupStreamActivity open(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        Intent intent = nextStarted();
        assertEquals(GroupStreamActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is only recorded, so the group screen is built from it here.
        return Robolectric.buildActivity(GroupStreamActivity.class, intent).setup().get();
    }

    @Test
    public void myGroupsAndSearchListGroupsAndAPostInAGroupGoesToThatGroup() {
        String me = newUser("Gina", 3, 30, 51.5, -0.12);
        // Gina joins hikers, which makes it the only group on her page.
        server().addMember("hikers", me);
        signIn(me);
        NavigationDrawersBaseActivity activity = openGroupsTab();

        RecyclerView mine = waitForPage(activity, 0, "Hikers").findViewById(R.id.listView);
        assertEquals(1, mine.getAdapter().getItemCount());
        View search = waitForPage(activity, 1, "Foodies");
        EditText box = search.findViewById(R.id.searchBox);
        // Searching "recipes" must show Foodies alone; the wait is on Hikers leaving the page.
        box.setText("recipes");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> !texts(search).contains("Hikers"));
        RecyclerView list = search.findViewById(R.id.listView);
        assertEquals(List.of("Foodies"), texts(list));

        GroupStreamActivity group = open(list, 0);
        group.findViewById(R.id.fab).performClick();
        waitFor("the compose dialog", () -> group.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = ((ComposeStreamPostDialogFragment) group.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.new_post_text)).setText("Best ramen in town?");
        dialog.findViewById(R.id.button).performClick();
        waitFor("the post", () -> !server().posts(me).isEmpty());
        // A post sent from the group screen is stored with that group's id, and posting also made
        // Gina a member.
        assertEquals("foodies", server().posts(me).get(0).groupId);
        assertTrue(server().group("foodies").members.contains(me));
        waitFor("the group stream", () -> screenText(group).contains("Best ramen in town?"));
    }

    @Test
    public void aGroupShowsNewUntilIReadItsStreamWhoseUpArrowLeadsBackAndASearchWithoutMatchSaysSo() {
        String me = newUser("Gina", 3, 30, 51.5, -0.12);
        String hal = newUser("Hal", 2, 35, 51.5, -0.12);
        server().addMember("hikers", me);
        server().addMember("livemusic", me);
        // Hal posts into hikers before Gina signs in, so her list marks Hikers as New; actAs waits
        // until the server holds the post.
        StreamFragmentTest.actAs(hal, () -> Stream.post(null, "Trail walk on Sunday", "", "hikers"), () -> !server().posts(hal).isEmpty());
        signIn(me);
        NavigationDrawersBaseActivity activity = openGroupsTab();

        RecyclerView mine = waitForPage(activity, 0, "Hikers").findViewById(R.id.listView);
        // The "New" text follows the Hikers row; Live Music has none.
        assertEquals(List.of("Hikers", "New", "Live Music"), texts(mine));
        View search = waitForPage(activity, 1, "Foodies");
        EditText box = search.findViewById(R.id.searchBox);
        box.setText("knitting");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no match", () -> search.findViewById(R.id.empty_data).getVisibility() == View.VISIBLE);
        assertEquals(List.of("No groups found"), texts(search.findViewById(R.id.empty_data)));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.listView)).getAdapter().getItemCount());

        GroupStreamActivity group = open(mine, 0);
        waitFor("the group stream", () -> screenText(group).contains("Trail walk on Sunday"));
        // The up arrow finishes the group screen.
        shadowOf(group).clickMenuItem(android.R.id.home);
        assertTrue(group.isFinishing());
        // Switching tabs away and back reloads the groups, and reading the stream has removed the
        // New marker.
        activity.findViewById(R.id.tab_livestream).performClick();
        activity.findViewById(R.id.tab_groups).performClick();
        waitFor("the dot gone", () -> groupsPage(activity, 0) != null && texts(groupsPage(activity, 0)).equals(List.of("Hikers", "Live Music")));
    }

    @Test
    public void activityOverAMonthAgoReadsOverAWeekAgo() {
        GroupEntity group = new GroupEntity();
        // A month and two days ago, far past a week, still reads as over a week.
        group.lastActivity = DateTime.now().minusMonths(1).minusDays(2).toDate();
        assertEquals("Last Activity was over a week ago", group.getTimestampString());
    }

    @Test
    public void theGroupPagesComeBackWhenTheScreenIsRecreated() {
        String me = newUser("Gina", 3, 30, 51.5, -0.12);
        server().addMember("gamers", me);
        signIn(me);
        ActivityController<NavigationDrawersBaseActivity> screen = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup();
        screen.get().findViewById(R.id.tab_groups).performClick();
        waitForPage(screen.get(), 1, "Foodies");
        // Recreating the activity rebuilds its fragments; the waits after it look the pages up by
        // tag again, so both must come back.
        screen.recreate();
        assertEquals(1, ((RecyclerView) waitForPage(screen.get(), 0, "Gamers").findViewById(R.id.listView)).getAdapter().getItemCount());
        waitForPage(screen.get(), 1, "Foodies");
    }
}
