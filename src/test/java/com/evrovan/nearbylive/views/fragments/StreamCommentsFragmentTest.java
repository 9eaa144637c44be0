/*
 * Robolectric tests of the single post screen and its comment thread. start builds
 * ViewStreamPostActivity for a post id, and open also waits for the header and the end of the
 * comment load; other test classes reuse open and composeSheet. Posts are written straight into
 * the server behind server(), where a parent id of 0 makes a top-level post and any other id makes
 * a comment on that post. The tests act through taps, toolbar menu items and the compose dialog,
 * then check both the screen text and the server's records. Some tests change the server after the
 * screen opened so that a later load fails.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StreamCommentsFragmentTest extends AppTestBase {

    private static ViewStreamPostActivity start(int postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewStreamPostActivity.class)
                .putExtra(ViewStreamPostActivity.POST_ID, postId);
        // setup runs create, start and resume but does not wait for the post to load; open adds
        // that wait.
        return Robolectric.buildActivity(ViewStreamPostActivity.class, intent).setup().get();
    }

    /** Opens the post as a tap on its row does, and waits until it is shown. */
    public static ViewStreamPostActivity open(int postId) {
        ViewStreamPostActivity activity = start(postId);
        // The header turns visible once the post itself has loaded.
        waitFor("the post", () -> activity.findViewById(R.id.postheader).getVisibility() == View.VISIBLE);
        // a reload asked for while the first load runs is dropped, as the adapter says
        waitFor("the comments", () -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** The open compose sheet's dialog. */
    public static Dialog composeSheet(FragmentActivity activity) {
        waitFor("the compose sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The compose sheet is a DialogFragment added under the tag "dialog"; its Dialog holds the
        // input and the send button.
        return ((ComposeStreamPostDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static MenuItem menu(FragmentActivity activity, int id) {
        // Items are read from the toolbar's menu, where their visibility reflects what the screen
        // offers for this post and user.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void openingAPostShowsItAndItsCommentTree() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        // Bob's comment on the post, then Ann's reply to that comment, makes a thread two levels
        // deep.
        int comment = server().writePost(bob, post, "Lovely!");
        server().writePost(ann, comment, "Come along");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        waitFor("the thread", () -> screenText(activity).contains("Come along"));
        String screen = screenText(activity);
        // The header shows author, age and text on consecutive lines.
        assertTrue(screen.contains("Ann\nmoments ago\nSunny in the park"));
        // The reply is listed after the comment it answers.
        assertTrue(screen.indexOf("Lovely!") < screen.indexOf("Come along"));
    }

    @Test
    public void aCommentOpensWithALinkToItsParentAndNoRepliesAndAMissingPostIsSaid() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        int comment = server().writePost(bob, post, "Lovely!");
        server().writePost(ann, comment, "Thanks");
        signIn(ann);
        // A comment is opened here, not a top-level post.
        ViewStreamPostActivity activity = open(comment);
        // A comment offers a link to its parent and no prop list.
        assertTrue(menu(activity, R.id.parentMenu).isVisible());
        assertFalse(menu(activity, R.id.propList).isVisible());
        waitFor("the reply", () -> screenText(activity).contains("Thanks"));
        activity.findViewById(R.id.more).performClick();
        // After tapping more, the reply button stays hidden, so the comment's page offers no
        // further replies.
        assertEquals(View.GONE, activity.findViewById(R.id.replyButton).getVisibility());
        // goParentBtn loads the parent post in the same screen.
        activity.findViewById(R.id.goParentBtn).performClick();
        waitFor("the parent post", () -> screenText(activity).contains("Sunny in the park"));

        // Id 999 is not a post written here, so the load fails and the screen says so.
        ViewStreamPostActivity missing = start(999);
        waitFor("the refusal", () -> screenText(missing).contains("Unable to retrieve this post."));
    }

    @Test
    public void aGifPostShowsTheGifApartFromItsText() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        // A first line holding a .gif link, then a blank line, then the text.
        int post = server().writePost(ann, 0, "https://media.example/dog.gif\n\nLook at him");
        signIn(ann);
        ViewStreamPostActivity activity = open(post);
        // Only the text after the blank line is shown as text, and the link goes to the image
        // view.
        assertEquals("Look at him", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_image).getVisibility());
    }

    @Test
    public void commentingOnAPostShowsTheNewComment() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        // The floating button opens the compose sheet for a comment on this post.
        activity.findViewById(R.id.fab).performClick();
        Dialog sheet = composeSheet(activity);
        ((EditText) sheet.findViewById(R.id.new_post_text)).setText("On my way");
        sheet.findViewById(R.id.button).performClick();
        waitFor("the comment", () -> screenText(activity).contains("On my way"));
        // The new comment is Bob's newest post and has the post as its parent.
        assertEquals(post, server().posts(bob).get(0).parent);
        // Commenting also makes Bob a watcher of the post.
        assertTrue(server().post(post).watchers.containsKey(bob));
        // Ann gets a new alert of type 9.
        assertEquals(9, server().alerts(ann).get(0).type);
    }

    @Test
    public void anEmptyCommentIsRefusedAndSaid() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(ann);
        ViewStreamPostActivity activity = open(post);
        // Tapping the comment field also opens the compose sheet.
        activity.findViewById(R.id.new_message_text).performClick();
        Dialog sheet = composeSheet(activity);
        sheet.findViewById(R.id.button).performClick();
        waitFor("the refusal", () -> "Unable to create comment.".equals(ShadowToast.getTextOfLatestToast()));
        // The send button is enabled again after the refusal, so the user can retry.
        assertTrue(sheet.findViewById(R.id.button).isEnabled());
        // No comment was stored on the post.
        assertEquals(0, server().post(post).kids.size());
    }

    @Test
    public void watchingAndUnwatchingFlipTheMenu() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        assertTrue(menu(activity, R.id.watchMenu).isVisible());
        // Watching makes the menu offer unwatch and adds Bob to the post's watchers; unwatching
        // below reverses both.
        shadowOf(activity).clickMenuItem(R.id.watchMenu);
        waitFor("the watch", () -> menu(activity, R.id.unwatchMenu).isVisible());
        assertTrue(server().post(post).watchers.containsKey(bob));
        shadowOf(activity).clickMenuItem(R.id.unwatchMenu);
        waitFor("the unwatch", () -> menu(activity, R.id.watchMenu).isVisible());
        assertFalse(server().post(post).watchers.containsKey(bob));
    }

    @Test
    public void reportingAPostThanksTheReporter() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Buy cheap watches");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        shadowOf(activity).clickMenuItem(R.id.reportMenu);
        waitFor("the thanks", () -> screenText(activity).contains("Thank you for reporting this post."));
        // The report names Bob as reporter and the post id, as a string, as its target.
        assertTrue(server().reports().stream().anyMatch(r -> r.by.equals(bob) && r.target.equals(Integer.toString(post))));
    }

    @Test
    public void theAuthorDeletesTheirPost() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Oops, wrong place");
        signIn(ann);
        ViewStreamPostActivity activity = open(post);
        // Ann wrote the post, so delete is offered.
        assertTrue(menu(activity, R.id.deleteMenu).isVisible());
        shadowOf(activity).clickMenuItem(R.id.deleteMenu);
        waitFor("the deletion", () -> server().post(post).deleted);
        // The screen switches to the deleted text once the server confirms.
        assertTrue(screenText(activity).contains("This post has been deleted."));
    }

    @Test
    public void onlyTheAuthorStaffAndAdminsAreOfferedDelete() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(bob);
        // Bob neither wrote the post nor holds a badge, so delete is hidden.
        assertFalse(menu(open(post), R.id.deleteMenu).isVisible());
        server().addBadge(bob, 2);
        // Bob signs in again after getting the badge so that the new session carries it.
        signIn(bob);
        assertTrue(menu(open(post), R.id.deleteMenu).isVisible());
    }

    @Test
    public void aCommentPushedOverTheWebSocketAppearsInTheOpenPost() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        String cid = newUser("Cid", 2, 28, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        // Waits for an open socket for Bob and for the empty thread, so the push sent next has a
        // listener and a known starting screen.
        waitFor("the socket and the empty thread", () -> server().sockets(bob) > 0 && screenText(activity).contains("No comments yet"));
        // Bob neither wrote nor watches the post, so the server pushes him nothing for this comment.
        server().writePost(cid, post, "Me too");
        // This hand-made push names the post as having a new comment; the screen reloads and shows
        // Cid's comment.
        server().pushSocket(bob, "{\"IsNewComment\":true,\"PostID\":" + post + "}");
        waitFor("the comment named by the push", () -> screenText(activity).contains("Me too"));

        // Once Bob watches the post, the server pushes to him on its own.
        shadowOf(activity).clickMenuItem(R.id.watchMenu);
        waitFor("the watch", () -> server().post(post).watchers.containsKey(bob));
        server().writePost(ann, post, "See you there");
        // A new direct comment arrives without a manual push.
        waitFor("the comment the server pushed", () -> screenText(activity).contains("See you there"));
        // Ann's reply to Cid's comment, posts(cid).get(0), also reaches the open screen.
        server().writePost(ann, server().posts(cid).get(0).id, "Great");
        waitFor("the reply the server pushed", () -> screenText(activity).contains("Great"));
    }

    @Test
    public void aPullToRefreshThatFailsStopsTheSpinner() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(ann);
        ViewStreamPostActivity activity = open(post);
        // The post is marked deleted so the refresh's reload fails.
        server().post(post).deleted = true;
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // what a pull does when its animation ends (Robolectric never ends it): spinner on, comments reloaded
        swipe.setRefreshing(true);
        ((StreamCommentsFragment) activity.getSupportFragmentManager().findFragmentByTag("viewpost")).refresh();
        // The spinner must go off even though the load failed.
        waitFor("the spinner to stop after the failed load", () -> !swipe.isRefreshing());
    }

    @Test
    public void thePhotoPickerOpensOnceItsPermissionsAreGranted() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        signIn(ann);
        ViewStreamPostActivity activity = open(post);
        ((StreamCommentsFragment) activity.getSupportFragmentManager().findFragmentByTag("viewpost")).ShowImagePicker(StreamCommentsFragment.IMAGE_PICKER_REQUEST_COMMENT_VIEW);
        // Asking for the picker first requests permissions instead of opening it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).grantPermissions(asked.requestedPermissions);
        // The grant is fed back as the system's result callback would be; each 0 is
        // PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // With permissions granted, the picker goes out as a chooser started for a result.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aRecreatedPostScreenShowsItsOwnPostOnce() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        int first = server().writePost(ann, 0, "Sunny in the park"), second = server().writePost(ann, 0, "Rain later");
        signIn(ann);
        ActivityController<ViewStreamPostActivity> screen = Robolectric.buildActivity(ViewStreamPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewStreamPostActivity.class).putExtra(ViewStreamPostActivity.POST_ID, first)).setup();
        // The compose sheet is opened on the first post's screen before recreation.
        screen.get().findViewById(R.id.fab).performClick();
        composeSheet(screen.get());
        // A second post screen opens meanwhile, so any state shared between screens would point at
        // the second post.
        open(second);
        screen.recreate();
        // After recreation the screen must load the first post again from its own intent.
        waitFor("the post", () -> screen.get().findViewById(R.id.postheader).getVisibility() == View.VISIBLE);
        assertTrue(screenText(screen.get()).contains("Sunny in the park"));
        // One back stack entry: the recreated screen did not add its post a second time.
        assertEquals(1, screen.get().getSupportFragmentManager().getBackStackEntryCount());
        // the comment sheet that was open comes back and still comments on the first post
        Dialog sheet = composeSheet(screen.get());
        ((EditText) sheet.findViewById(R.id.new_post_text)).setText("Bring a hat");
        sheet.findViewById(R.id.button).performClick();
        // Three posts for Ann: the two written plus this comment.
        waitFor("the comment", () -> server().posts(ann).size() == 3);
        // The comment, Ann's newest post, belongs to the first post.
        assertEquals(first, server().posts(ann).get(0).parent);
    }
}
