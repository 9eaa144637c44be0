package com.evrovan.nearbylive.views;

import static com.evrovan.nearbylive.views.fragments.StreamCommentsFragmentTest.composeSheet;
import static com.evrovan.nearbylive.views.fragments.StreamCommentsFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.stubserver.Model;
import com.evrovan.nearbylive.views.activities.ViewStreamPostActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CommentViewTest extends AppTestBase {

    /** The comment row showing this text, once it is on screen. */
    private static View row(Activity activity, String text) {
        // Comments load after the screen opens, hence the wait. The row is taken as the
        // grandparent of the posttext view, so every test here depends on that nesting.
        waitFor("the comment " + text, () -> find(activity.getWindow().getDecorView(), text) != null);
        return (View) find(activity.getWindow().getDecorView(), text).getParent().getParent();
    }

    private static View find(View view, String text) {
        // Matches only views with the posttext id, cast to TextView; the search is depth-first and
        // returns the first match, so with duplicate texts the earliest in the tree wins.
        if (view.getId() == R.id.posttext && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void replyingToACommentWithAPhotoShowsThePhotoUnderIt() throws Exception {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        // A parent of 0 writes a top-level post; passing the post's id writes a comment under it.
        int post = server().writePost(ann, 0, "Sunny in the park");
        int comment = server().writePost(ann, post, "Bring a blanket");
        signIn(bob);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ViewStreamPostActivity activity = open(post);
        waitFor("the socket", () -> server().sockets(bob) > 0);
        View row = row(activity, "Bring a blanket");
        // The row's more button reveals its action buttons, which the tests then check or click.
        row.findViewById(R.id.more).performClick();
        row.findViewById(R.id.replyButton).performClick();
        Dialog sheet = composeSheet(activity);
        sheet.findViewById(R.id.imageView_choose).performClick();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blanket.png");
        // A real 4 by 4 PNG is written so the picked file can be read as an image.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the chooser the activity started with the file's URI, as a gallery pick would.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is taken as finished once the sheet disables its text field, and only then is
        // send pressed.
        waitFor("the upload", () -> !sheet.findViewById(R.id.new_post_text).isEnabled());
        sheet.findViewById(R.id.button).performClick();

        // The reply appears as the single child view under the comment's row.
        waitFor("the reply", () -> ((ViewGroup) row.findViewById(R.id.children)).getChildCount() == 1);
        View reply = ((ViewGroup) row.findViewById(R.id.children)).getChildAt(0);
        assertTrue(shown(reply, R.id.post_image));
        assertFalse(shown(reply, R.id.posttext));
        Model.Post stored = server().posts(bob).get(0);
        assertEquals(comment, stored.parent);
        // A photo-only reply is stored with empty text, which is why its text line is hidden.
        assertEquals("", stored.txt);
        reply.findViewById(R.id.post_image).performClick();
        // Tapping the photo starts a screen with the stored image id in its "id" extra.
        assertEquals(stored.img, nextStarted().getStringExtra("id"));
    }

    @Test
    public void reportingSomeoneElsesCommentThanksAndHidesIt() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        int spam = server().writePost(ann, post, "Cheap watches here");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        View row = row(activity, "Cheap watches here");
        row.findViewById(R.id.more).performClick();
        // Bob did not write this comment, so it offers report but not delete.
        assertFalse(shown(row, R.id.deleteButton));
        row.findViewById(R.id.reportButton).performClick();
        waitFor("the thanks", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Thank you for reporting this comment."));
        // The stored report names Bob and the comment's id as a string.
        assertTrue(server().reports().stream().anyMatch(r -> r.by.equals(bob) && r.target.equals(Integer.toString(spam))));
        assertFalse(screenText(activity).contains("Cheap watches here"));
    }

    @Test
    public void theAuthorDeletesTheirReply() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        // The inner writePost makes Ann's comment under the post, and Bob's reply goes under that
        // comment, two levels down.
        int mine = server().writePost(bob, server().writePost(ann, post, "Who is coming?"), "Wrong thread, sorry");
        signIn(bob);
        ViewStreamPostActivity activity = open(post);
        View row = row(activity, "Wrong thread, sorry");
        row.findViewById(R.id.more).performClick();
        // As the author, Bob is offered delete but not report.
        assertFalse(shown(row, R.id.reportButton));
        row.findViewById(R.id.deleteButton).performClick();
        waitFor("the deletion", () -> server().post(mine).deleted);
        waitFor("the row to go", () -> !screenText(activity).contains("Wrong thread, sorry"));
    }

    @Test
    public void onlyGoldMembersTranslateAComment() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12), bob = newUser("Bob", 2, 35, 51.5, -0.12);
        int post = server().writePost(ann, 0, "Sunny in the park");
        server().writePost(ann, post, "Bis später");
        signIn(bob);
        View row = row(open(post), "Bis später");
        row.findViewById(R.id.more).performClick();
        assertFalse(shown(row, R.id.translateBtn));

        // Gold is set on the server, then Bob signs in again so a new session carries it; a
        // freshly opened post screen then offers translate.
        server().setGold(bob, true);
        signIn(bob);
        View goldRow = row(open(post), "Bis später");
        goldRow.findViewById(R.id.more).performClick();
        assertTrue(shown(goldRow, R.id.translateBtn));
        goldRow.findViewById(R.id.translateBtn).performClick();
        // The stand-in's translation keeps the text, so the line is blanked to see the answer land.
        TextView text = goldRow.findViewById(R.id.posttext);
        text.setText("");
        waitFor("the translation", () -> text.getText().toString().equals("Bis später"));
    }
}
