/*
 * Robolectric tests of giving props to a post and of the list of who gave them. search opens
 * StreamSearchActivity on a keyword and waits for a post row's props count, and
 * StreamCommentsFragmentTest.open shows the post screen that holds the prop list. The server
 * behind server() is then read to confirm the prop was stored once and that the author got an
 * alert.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.StreamSearchActivity;
import com.evrovan.nearbylive.views.activities.ViewProfileActivity;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class PostPropsFragmentTest extends AppTestBase {

    /** The search screen for the keyword, once its first post row is shown. */
    public static StreamSearchActivity search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamSearchActivity.class)
                .putExtra(StreamSearchActivity.KEYWORD, keyword);
        StreamSearchActivity activity = Robolectric.buildActivity(StreamSearchActivity.class, intent).setup().get();
        // The props_count view exists only once a post row is bound, so its presence means the
        // search answer has arrived.
        waitFor("the post row", () -> activity.findViewById(R.id.props_count) != null);
        return activity;
    }

    @Test
    public void givingPropsCountsOnceAndListsWhoPropped() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        // A parent id of 0 makes this a top-level post, and the hashtag is what the search finds.
        int post = server().writePost(ann, 0, "Picnic at noon #picnic");
        signIn(bob);
        // Two screens load the same results; the second keeps its props control enabled after the
        // first gives props.
        StreamSearchActivity first = search("#picnic"), stale = search("#picnic");
        TextView props = first.findViewById(R.id.props_count);
        props.performClick();
        waitFor("the prop", () -> props.getText().toString().equals("1 props"));
        // After a prop, the control is disabled on the screen that gave it.
        assertFalse(props.isEnabled());
        // A list loaded before still offers props; the server's answer is said.
        stale.findViewById(R.id.props_count).performClick();
        waitFor("the answer", () -> "You have already given props to this post.".equals(ShadowToast.getTextOfLatestToast()));
        // Only Bob is recorded, so the second tap added nothing.
        assertEquals(Set.of(bob), server().post(post).props);

        ViewStreamPostActivity activity = StreamCommentsFragmentTest.open(post);
        assertEquals("1", ((TextView) activity.findViewById(R.id.props_count)).getText().toString());
        activity.findViewById(R.id.propLayout).performClick();
        waitFor("the prop list", () -> screenText(activity).contains("Bob"));
        // The list's heading uses the singular for a single prop.
        assertTrue(screenText(activity).startsWith("1 prop\n"));
        ((View) activity.findViewById(R.id.txt).getParent()).performClick();
        // The parent of the name text is the tappable row, and it opens Bob's profile.
        Intent profile = nextStarted();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("profileId"));
        // The prop also leaves Ann a new alert of type 5.
        assertEquals(5, server().alerts(ann).get(0).type);
    }

    @Test
    public void aPropListThatFailsToLoadStopsItsSpinner() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Picnic at noon");
        signIn(ann);
        ViewStreamPostActivity activity = StreamCommentsFragmentTest.open(post);
        // The post is marked deleted after the screen opened, so the prop list's load fails.
        server().post(post).deleted = true;
        shadowOf(activity).clickMenuItem(R.id.propList);
        waitFor("the prop list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PostPropsFragment);
        PostPropsFragment props = (PostPropsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The progress bar must end GONE even when the load fails.
        waitFor("the spinner to stop", () -> props.getProgressBar().getVisibility() == View.GONE);
    }
}
