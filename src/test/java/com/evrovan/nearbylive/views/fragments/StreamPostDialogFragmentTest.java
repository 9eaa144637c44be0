/*
 * Robolectric tests for the post sheet opened from a post row's menu: featuring a post for a
 * point, refusing it without points, and the watch toggle. Each test writes a post on the stub
 * server as one user, signs in as another and opens the sheet through sheet(), then checks both
 * the sheet's views and the server's stored post.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.StreamSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class StreamPostDialogFragmentTest extends AppTestBase {

    /** Opens the post sheet from the post row's menu, as the user does, once the post is in it. */
    private static View sheet(String keyword) {
        // PostPropsFragmentTest.search gives a search activity for the keyword, whose post row's
        // more button is then clicked.
        StreamSearchActivity activity = PostPropsFragmentTest.search(keyword);
        activity.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the second menu item, which opens the
        // post sheet.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // The sheet counts as open once a fragment tagged "dialog" exists and its view shows the
        // author's name, meaning the post has loaded into it.
        waitFor("the post sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null
                && texts(activity.getSupportFragmentManager().findFragmentByTag("dialog").getView()).contains("Ann"));
        return activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
    }

    @Test
    public void featuringAPostCostsOnePoint() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Lost dog near the station #lostdog");
        // Starting from 3 available points, one feature must leave 2.
        server().setPoints(bob, 3, 3);
        signIn(bob);
        View sheet = sheet("#lostdog");
        sheet.findViewById(R.id.featureBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation dialog's positive button, the post must be featured on the
        // server, the points drop from 3 to 2, and the sheet shows the featured mark with its
        // button disabled.
        waitFor("the feature", () -> server().post(post).featured);
        assertEquals(2, server().user(bob).available);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.featured).getVisibility());
        assertFalse(sheet.findViewById(R.id.featureBtn).isEnabled());
    }

    @Test
    public void withoutAPointFeaturingIsRefused() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Lost cat near the station #lostcat");
        // No points are set for the viewer here, so clicking feature must show the refusal dialog
        // and leave the post unfeatured.
        signIn(bob);
        sheet("#lostcat").findViewById(R.id.featureBtn).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Sorry, you need at least one Nearby point to feature this post."));
        assertFalse(server().post(post).featured);
    }

    @Test
    public void theSheetWatchButtonFlips() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Quiz night #quiz");
        signIn(bob);
        Button watch = sheet("#quiz").findViewById(R.id.watchBtn);
        // Each click flips the label, WATCH to UNWATCH and back, and adds or removes the viewer
        // among the post's watchers on the server.
        watch.performClick();
        waitFor("the watch", () -> watch.getText().toString().equals("UNWATCH"));
        assertTrue(server().post(post).watchers.containsKey(bob));
        watch.performClick();
        waitFor("the unwatch", () -> watch.getText().toString().equals("WATCH"));
        assertFalse(server().post(post).watchers.containsKey(bob));
    }
}
