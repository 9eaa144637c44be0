/*
 * Tests the match page of the people tab, a swipe stack of profile cards loaded from the stub
 * server. Swiping right records a like and swiping left a pass on the server; a like returned by
 * the other user shows the match view, which offers a chat. openMatch builds the activity and
 * keeps its controller in a field so the second test can pause and resume it to apply new search
 * settings, and ids reads the profile id behind each card in stack order.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.MatchCardView;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;
import com.evrovan.nearbylive.views.activities.PeopleSearchSettingsActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

public class MatchFragmentTest extends AppTestBase {
    private ActivityController<NavigationDrawersBaseActivity> controller;

    /** The People tab as the signed-in user sees it first: the Match page. */
    private NavigationDrawersBaseActivity openMatch() {
        controller = Robolectric.buildActivity(NavigationDrawersBaseActivity.class).setup();
        NavigationDrawersBaseActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_people);
        waitFor("the match page", () -> activity.findViewById(R.id.swipeView) != null);
        return activity;
    }

    /** The profile ids of the cards, top first. */
    private static List<String> ids(SwipePlaceHolderView stack) {
        // Casts every resolver to MatchCardView, so the stack must hold only match cards.
        return stack.getAllResolvers().stream().map(c -> ((MatchCardView) c).getProfile().deviceProfileID).toList();
    }

    @Test
    public void likingSomeoneWhoLikedMeShowsTheMatchAndOffersAChat() {
        String me = newUser("Mika", 2, 31, 35.0, 139.0);
        String bea = newUser("Bea", 3, 27, 35.01, 139.0);
        String ann = newUser("Ann", 3, 28, 35.03, 139.0);
        // Ann has already liked Mika, so Mika liking her makes a match.
        server().user(ann).swipes.put(me, true);
        signIn(me);
        NavigationDrawersBaseActivity activity = openMatch();
        SwipePlaceHolderView stack = activity.findViewById(R.id.swipeView);
        View matchView = activity.findViewById(R.id.matchView);
        waitFor("the cards", () -> ids(stack).size() >= 2);
        assertEquals(bea, ids(stack).get(0));
        assertTrue(texts(stack).contains("Bea, 27"));
        // The top card is the stack view's last child; tapping its image opens Bea's profile.
        stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.profileImageView).performClick();
        assertEquals(bea, nextStarted().getStringExtra("profileId"));

        // Swiping with false is a pass: the server records false for Bea and no match shows.
        stack.doSwipe(false);
        waitFor("the pass", () -> server().user(me).swipes.containsKey(bea));
        assertEquals(false, server().user(me).swipes.get(bea));
        assertEquals(View.GONE, matchView.getVisibility());

        assertEquals(ann, ids(stack).get(0));
        stack.doSwipe(true);
        waitFor("the match", () -> matchView.getVisibility() == View.VISIBLE);
        // The matched user receives an alert, checked as the first in Ann's list.
        assertEquals(7, server().alerts(ann).get(0).type);

        activity.findViewById(R.id.chatBtn).performClick();
        Intent chat = nextStarted();
        assertEquals(ViewConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann, chat.getStringExtra("profileId"));
        // Opening the chat also hides the match view.
        assertEquals(View.GONE, matchView.getVisibility());
    }

    @Test
    public void aOneSidedLikeIsNoMatchUntilReturnedAndSwipedPeopleDoNotComeBack() {
        // The names sharing "zq" lets a name filter narrow the cards to these users and leave Eve
        // out.
        String me = newUser("Otto zq", 2, 33, 36.0, 139.0);
        String dan = newUser("Dana zq", 3, 30, 36.01, 139.0);
        newUser("Eve", 3, 30, 36.0, 139.0);
        signIn(me);
        NavigationDrawersBaseActivity mine = openMatch();
        SwipePlaceHolderView stack = mine.findViewById(R.id.swipeView);
        waitFor("the first cards", () -> !ids(stack).isEmpty());
        // Opens the filter screen through the match page's own options handler.
        mine.getSupportFragmentManager().findFragmentByTag("people").getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchFragment).findFirst().get().onOptionsItemSelected(new RoboMenuItem(R.id.filter));
        Intent filter = nextStarted();
        assertEquals("Match", filter.getStringExtra("CURRENT_VIEW"));
        PeopleSearchSettingsActivity settings = Robolectric.buildActivity(PeopleSearchSettingsActivity.class, filter).setup().get();
        ((EditText) settings.findViewById(R.id.name)).setText("zq");
        // Leaving the settings with back keeps the filter, and pausing and resuming the screen
        // reloads the cards with it, leaving only Dana's.
        settings.onBackPressed();
        controller.pause().resume();
        waitFor("the card", () -> ids(stack).size() == 1);
        // Cy is created after the stack has loaded, so Cy can only arrive with a later load after
        // the swipe.
        String cy = newUser("Cy zq", 2, 35, 36.03, 139.0);
        stack.doSwipe(true);
        waitFor("the like", () -> Boolean.TRUE.equals(server().user(me).swipes.get(dan)));
        waitFor("more cards", () -> ids(stack).contains(cy));
        // A like that has not been returned shows no match.
        assertEquals(View.GONE, mine.findViewById(R.id.matchView).getVisibility());

        signIn(dan);
        NavigationDrawersBaseActivity hers = openMatch();
        SwipePlaceHolderView herStack = hers.findViewById(R.id.swipeView);
        waitFor("her cards", () -> !ids(herStack).isEmpty());
        // Dana's stack offers Otto, who liked her; her like returns his and brings up the match.
        assertEquals(me, ids(herStack).get(0));
        herStack.doSwipe(true);
        waitFor("the match", () -> hers.findViewById(R.id.matchView).getVisibility() == View.VISIBLE);

        signIn(me);
        SwipePlaceHolderView again = openMatch().findViewById(R.id.swipeView);
        waitFor("the cards again", () -> !ids(again).isEmpty());
        // Back as Otto, Dana was already swiped and does not come back, so only Cy remains.
        assertEquals(List.of(cy), ids(again));
    }
}
