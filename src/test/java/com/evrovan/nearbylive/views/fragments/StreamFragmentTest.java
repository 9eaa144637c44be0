/*
 * Robolectric tests for the stream screens: the four-tab pager on the main activity, the hashtag
 * search list, the distance control, the empty placeholder, paging, the sale banner and ads. Posts
 * are seeded through actAs and postAs, which put another user's token in place and wait until the
 * stub server holds the result. Each test seeds its posts first and signs the viewer in
 * afterwards. page switches the pager and waits for that tab's fragment to finish refreshing, and
 * rows and shown then read the laid-out post rows from that fragment's RecyclerView.
 */
package com.evrovan.nearbylive.views.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.views.GoogleUnifiedAdView;
import com.evrovan.nearbylive.views.activities.BuyPointsSaleActivity;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.StreamSearchActivity;
import com.evrovan.nearbylive.views.adapters.StreamListAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The 1200dp height qualifier gives a tall screen; rows reads only the RecyclerView's attached
 * children, so the height decides how many post rows the assertions can reach.
 */
@Config(qualifiers = "h1200dp")
public class StreamFragmentTest extends AppTestBase {

    /** Sends the app's own requests as that user until done holds, then gives the app its token back. */
    public static void actAs(String user, Runnable requests, BooleanSupplier done) {
        // The current token is kept so the viewer's session can be put back after the other user's
        // requests.
        String mine = AuthToken.getCurrent();
        // The requests run under the token the stub server issues for the other user, with the
        // isLoggedIn setting marked true.
        AuthToken.setCurrent(server().signIn(user));
        Settings.saveSetting("isLoggedIn", "true");
        requests.run();
        // The token is restored only after done holds, so everything the requests send before then
        // carries the other user's token.
        waitFor("the requests", done);
        AuthToken.setCurrent(mine);
    }

    public static void postAs(String author, String text) {
        // The author's post count is read first, and done becomes "the count grew", for example 0
        // before and 1 after, so postAs returns only once the stub server stores the new post.
        int before = server().posts(author).size();
        actAs(author, () -> Stream.post(null, text, "", ""), () -> server().posts(author).size() > before);
    }

    public static NavigationDrawersBaseActivity openMain() {
        // setup() drives the new main activity through create, start and resume before it is
        // returned.
        return Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup().get();
    }

    /** The stream page of the main screen at that tab (0 Now, 1 Fav, 2 Hot, 3 Watch), once its list has loaded. */
    public static StreamFragment page(NavigationDrawersBaseActivity main, int tab) {
        // The pager fragment is found by its tag; its view holds the ViewPager whose child
        // fragments are the tab pages.
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag("stream");
        ((ViewPager) pager.getView().findViewById(R.id.view_pager)).setCurrentItem(tab);
        // A one-slot array lets the wait lambda hand the found fragment back, since a lambda
        // cannot assign a local variable.
        StreamFragment[] page = new StreamFragment[1];
        waitFor("the stream list", () -> {
            // The tag follows FragmentPagerAdapter's naming, "android:switcher:" plus the pager's
            // view id and the position, so tab 2 is found under a tag ending in ":2".
            page[0] = (StreamFragment) pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
            // The page counts as loaded once it exists and has a SwipeRefreshLayout that is not
            // refreshing; a page not yet created or still loading keeps the wait going.
            return page[0] != null && page[0].getSwipeRefreshLayout() != null && !page[0].getSwipeRefreshLayout().isRefreshing();
        });
        return page[0];
    }

    /** The post rows the list shows, top first. */
    public static List<View> rows(StreamFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.listView);
        List<View> rows = new ArrayList<>();
        // Children lacking an R.id.text view are skipped, so indices in the returned list count
        // post rows only, not adapter positions.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.text) != null) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts of the post rows shown, top first. */
    public static List<String> shown(StreamFragment page) {
        List<String> out = new ArrayList<>();
        for (View row : rows(page)) out.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        return out;
    }

    @Test
    public void theStreamListsNearbyPostsOnItsTabsAndRefreshes() {
        // The post is written while acting as the second user; only then does the first user sign
        // in and view it.
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        postAs(bob, "Sunny in the park");
        signIn(ann);
        NavigationDrawersBaseActivity main = openMain();
        // Tab titles are checked in pager order, the same order as the index page takes.
        assertEquals(List.of("Now", "Fav", "Hot", "Watch"), texts(main.findViewById(R.id.tabs)));

        StreamFragment now = page(main, 0);
        assertTrue(texts(now.getView()).containsAll(List.of("Bob", "Sunny in the park", "0 props", "0 comments")));
        // Tapping the author's name must start a profile screen with that user's id, while tapping
        // the row itself starts the post screen with the post's server id.
        rows(now).get(0).findViewById(R.id.name).performClick();
        assertEquals(bob, nextStarted().getStringExtra("profileId"));
        rows(now).get(0).performClick();
        assertEquals(server().posts(bob).get(0).id, nextStarted().getIntExtra("postId", 0));
        // The fresh post must appear on Hot but not on Fav.
        assertFalse(texts(page(main, 1).getView()).contains("Sunny in the park"));
        assertTrue(texts(page(main, 2).getView()).contains("Sunny in the park"));

        postAs(bob, "Now it rains");
        // Going back to tab 0 waits for its page to settle before the bottom bar item is chosen
        // again.
        page(main, 0);
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_livestream);
        // Choosing the stream item on the bottom bar must refresh the same Now fragment, so the
        // newest post, "Now it rains", reaches the top.
        waitFor("the refreshed list", () -> !shown(now).isEmpty() && shown(now).get(0).equals("Now it rains"));
    }

    @Test
    public void aHashtagAfterASwipeToAnotherTabGoesBackToNow() {
        signIn(newUser("Ann", 3, 30, 51.5, -0.12));
        NavigationDrawersBaseActivity main = openMain();
        // The pager is left on Hot first, so the hashtag switch has to move it back.
        page(main, 2);
        StreamViewPagerFragment pager = (StreamViewPagerFragment) main.getSupportFragmentManager().findFragmentByTag("stream");
        assertTrue(pager.switchForHashtag("#picnic"));
        // The 100 ms of looper time lets posted work run before the pager position and the stored
        // tag are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, ((ViewPager) pager.getView().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("#picnic", pager.getHashTag());
    }

    @Test
    public void theDistanceControlNarrowsTheNowList() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        // The far post is written last, and the list shows newest first, so it heads the list
        // before any narrowing.
        postAs(newUser("Bob", 2, 30, 51.51, -0.12), "Close by");
        postAs(newUser("Cleo", 3, 30, 48.85, 2.35), "Far away in Paris");
        signIn(ann);
        StreamFragment now = page(openMain(), 0);
        assertEquals(List.of("Far away in Paris", "Close by"), shown(now).subList(0, 2));

        ((SeekBar) now.getView().findViewById(R.id.distanceBar)).setProgress(0);
        // Moving the distance bar to 0 must reload the list without the far post; the test also
        // expects progress 0 to be saved as a max distance setting of 25.
        waitFor("the narrowed list", () -> shown(now).get(0).equals("Close by"));
        assertFalse(shown(now).contains("Far away in Paris"));
        assertEquals(25, Settings.getCurrent().getStreamMaxDistanceSetting());
    }

    @Test
    public void anEmptyNowListOffersWritingThroughThePlaceholder() {
        // With no seeded posts and the distance bar at 0, the Now list stays empty, so the
        // placeholder must appear and the floating button be hidden.
        signIn(newUser("Ann", 3, 30, -48.88, -123.39));
        NavigationDrawersBaseActivity main = openMain();
        StreamFragment now = page(main, 0);
        ((SeekBar) now.getView().findViewById(R.id.distanceBar)).setProgress(0);
        View placeholder = now.getView().findViewById(R.id.empty_data);
        waitFor("the placeholder", () -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, now.getView().findViewById(R.id.fab).getVisibility());

        View link = placeholder.findViewById(R.id.new_message_text);
        // The placeholder's link opens the compose sheet under the tag "dialog" and hides itself
        // while the sheet is up; dismissing the sheet must bring the link back.
        link.performClick();
        waitFor("the sheet", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertEquals(View.GONE, link.getVisibility());
        ((ComposeStreamPostDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        waitFor("the link back", () -> link.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theListLoadsTheNextPageAtItsEnd() {
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        // PAGE_SIZE + 1 posts share the search tag, more than one page holds; each postAs waits
        // for its post, so they are stored in order 1, 2 and on.
        for (int i = 1; i <= Stream.PAGE_SIZE + 1; i++) postAs(bob, "Page test #zqpage " + i);
        signIn(newUser("Ann", 3, 30, 51.5, -0.12));
        Intent intent = new Intent().putExtra(StreamSearchActivity.KEYWORD, "#zqpage");
        StreamSearchActivity search = Robolectric.buildActivity(StreamSearchActivity.class, intent).setup().get();
        StreamFragment list = (StreamFragment) search.getSupportFragmentManager().findFragmentByTag("search");
        // The search activity hosts the list fragment under the tag "search"; its first load ends
        // when the refresh indicator stops.
        waitFor("the first page", () -> !list.getSwipeRefreshLayout().isRefreshing());
        RecyclerView view = list.getView().findViewById(R.id.listView);
        // With n as PAGE_SIZE, the first load gives n + 1 adapter items, and scrolling to index n,
        // the last, must fetch the next page.
        assertEquals(Stream.PAGE_SIZE + 1, view.getAdapter().getItemCount());
        view.scrollToPosition(Stream.PAGE_SIZE);
        // After the next page the count is still n + 1 and index n holds post 1, the oldest, since
        // the list is newest first.
        waitFor("the second page", () -> view.getAdapter().getItemCount() == Stream.PAGE_SIZE + 1
                && ((StreamListAdapter) view.getAdapter()).getItem(Stream.PAGE_SIZE).postText.equals("Page test #zqpage 1"));
    }

    @Test
    public void theSaleBannerShowsFromTheThirdLaunchAtMostEveryTwoDays() {
        // The sale flag lives on the shared stub server, so the finally block turns it off even
        // when an assertion fails.
        server().setSale(true);
        try {
            signIn(newUser("Ann", 3, 30, 51.5, -0.12));
            List<Integer> shown = new ArrayList<>();
            View banner = null;
            // Each pass builds a fresh main activity as one launch and records the launches whose
            // banner is visible; only launch 3 may show it, and launch 4, right after it, must
            // not.
            for (int launch = 1; launch <= 4; launch++) {
                View b = page(openMain(), 0).getView().findViewById(R.id.pointSaleBanner);
                if (b.getVisibility() == View.VISIBLE) shown.add(launch);
                // The banner from launch 3 is kept, as it is the visible one, to check that its
                // click starts the sale purchase screen.
                if (launch == 3) banner = b;
            }
            assertEquals(List.of(3), shown);
            banner.performClick();
            assertEquals(BuyPointsSaleActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            server().setSale(false);
        }
    }

    /**
     * Counts the views placed in a row's ad container; 0 means no ad was added to that row.
     */
    private static int adViews(View row) {
        return ((ViewGroup) row.findViewById(R.id.ad_container)).getChildCount();
    }

    @Test
    public void adsFillTheFirstPostRowButNotForGoldMembers() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        postAs(bob, "First");
        postAs(bob, "Second");
        signIn(ann);
        List<View> rows = rows(page(openMain(), 0));
        // The top post row's ad container must hold a GoogleUnifiedAdView first, while the second
        // row's container stays empty.
        assertTrue(((ViewGroup) rows.get(0).findViewById(R.id.ad_container)).getChildAt(0) instanceof GoogleUnifiedAdView);
        assertEquals(0, adViews(rows.get(1)));

        // Once the viewer is a gold member, signing in again and opening a new main screen must
        // leave the top row without an ad.
        server().setGold(ann, true);
        signIn(ann);
        assertEquals(0, adViews(rows(page(openMain(), 0)).get(0)));
    }
}
