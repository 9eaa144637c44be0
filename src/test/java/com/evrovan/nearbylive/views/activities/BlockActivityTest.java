/*
 * Covers blocking from start to finish: the profile menu item that blocks, the block list screen
 * that shows and lifts blocks, and the removal of blocked users from the People and Match lists.
 * Each test creates users on the test server, acts through the app's views or models, and waits
 * for the server or the view to settle before it asserts.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.People;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class BlockActivityTest extends AppTestBase {

    @Test
    public void blockingFromAProfileListsTheUserAndTappingTheRowUnblocks() {
        String me = newUser("Kim", 3, 33, 20.0, 10.0);
        String lev = newUser("Lev", 2, 35, 20.01, 10.0);
        signIn(me);
        ViewProfileActivity profile = ViewProfileActivityTest.open(lev);
        // The same menu item toggles, so after a block its title must read Unblock.
        shadowOf(profile).clickMenuItem(R.id.block_user);
        assertEquals("Unblock", shadowOf(profile).getOptionsMenu().findItem(R.id.block_user).getTitle().toString());
        // The menu changes before the server has stored the block, so the test polls the server's
        // block map for Lev's id.
        waitFor("the block", () -> server().user(me).blocks.containsKey(lev));

        BlockActivity blocks = Robolectric.buildActivity(BlockActivity.class).setup().get();
        ListView list = blocks.findViewById(R.id.listView);
        // The list loads asynchronously and counts as ready once an adapter is set and exactly one
        // row is laid out.
        waitFor("the block list", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals(List.of("Lev"), texts(list));
        assertEquals(View.INVISIBLE, blocks.findViewById(R.id.progressBar).getVisibility());

        // Tapping the row unblocks, so the server's block map must end empty and the adapter must
        // drop to zero rows.
        shadowOf(list).performItemClick(0);
        waitFor("the unblock", () -> server().user(me).blocks.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void eachLoadStopsTheSpinnersAndShowsWhatTheServerHolds() throws Exception {
        String me = newUser("Ned", 2, 33, 22.0, 10.0);
        signIn(me);
        BlockActivity blocks = Robolectric.buildActivity(BlockActivity.class).setup().get();
        View empty = blocks.findViewById(R.id.empty_data), progress = blocks.findViewById(R.id.progressBar);
        ListView list = blocks.findViewById(R.id.listView);
        SwipeRefreshLayout refresh = blocks.findViewById(R.id.refresh);
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection so the
        // test can trigger a pull-to-refresh without a touch gesture.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        waitFor("the empty list", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // The block is written straight into the server's map, so only a reload can bring it to
        // the screen.
        server().user(me).blocks.put(newUser("Ona", 3, 30, 22.01, 10.0), System.currentTimeMillis());
        // Turning the spinner on first lets the end of the test check that the activity turns it
        // off once the load answers.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(refresh)).onRefresh();
        waitFor("the filled list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());

        server().user(me).blocks.clear();
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(refresh)).onRefresh();
        waitFor("the empty list again", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertFalse(refresh.isRefreshing());
    }

    /** The ids of Nearby (or Match) as the signed-in user gets them. */
    private static List<String> people(boolean match) {
        // Results arrive on a callback, so the ids go into a list and the finished flag into a
        // one-element array, both reachable from the anonymous class.
        List<String> ids = new ArrayList<>();
        boolean[] done = {false};
        DataCallback<ProfileEntity[]> cb = new DataCallback<ProfileEntity[]>() {
            @Override
            public void onData(ProfileEntity[] data) {
                for (ProfileEntity p : data) ids.add(p.deviceProfileID);
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        };
        if (match) People.getMatches(cb, 0, 13, 130, false, false, "", 60);
        else People.getPeople(cb, 0, 13, 130, false, false, "", 60, 0);
        waitFor("the list", () -> done[0]);
        return ids;
    }

    @Test
    public void aBlockedUserIsHiddenFromPeopleAndMatchesBothWays() {
        String me = newUser("Oz", 2, 33, 24.0, 10.0);
        String pam = newUser("Pam", 3, 35, 24.01, 10.0);
        signIn(me);
        assertTrue(people(false).contains(pam));
        shadowOf(ViewProfileActivityTest.open(pam)).clickMenuItem(R.id.block_user);
        waitFor("the block", () -> server().user(me).blocks.containsKey(pam));
        assertFalse(people(false).contains(pam));
        assertFalse(people(true).contains(pam));
        // Signing in as Pam checks the other direction: the blocked user no longer sees the
        // blocker either.
        signIn(pam);
        assertFalse(people(false).contains(me));
        assertFalse(people(true).contains(me));
    }
}
