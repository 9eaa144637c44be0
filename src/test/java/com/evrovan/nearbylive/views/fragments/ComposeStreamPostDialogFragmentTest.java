/*
 * Drives the post-compose sheet end to end against the stub server. Each test signs a user in,
 * opens the sheet from the floating button on the first stream page, acts in it, and then checks
 * the server's stored posts and the refreshed stream list. openSheet must run first because it
 * sets the main and now fields that postAndWait and the later waits read. Paths covered are a
 * plain text post, a photo picked after a permission request and a chooser, a GIF picked from a
 * nested picker, and an empty post that is refused.
 */
package com.evrovan.nearbylive.views.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.stubserver.Model;
import com.evrovan.nearbylive.views.activities.NavigationDrawersBaseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@Config(qualifiers = "h1200dp")
public class ComposeStreamPostDialogFragmentTest extends AppTestBase {
    /**
     * The activity and its first stream page, both set by openSheet and read by postAndWait and
     * the later polls.
     */
    private NavigationDrawersBaseActivity main;
    private StreamFragment now;

    /** Ann, with one post by Bob nearby, on the Now tab with the compose sheet opened by the button. */
    private Dialog openSheet(String ann) {
        // Seeds one post by another nearby user first, so the stream already has a row before the
        // sheet adds one; the text test then waits for the new post to become row 0.
        StreamFragmentTest.postAs(newUser("Bob", 2, 30, 51.51, -0.12), "Hi all");
        signIn(ann);
        main = StreamFragmentTest.openMain();
        now = StreamFragmentTest.page(main, 0);
        now.getView().findViewById(R.id.fab).performClick();
        // The dialog fragment is added after the click rather than during it, so the lookup by its
        // tag is polled until it appears.
        waitFor("the sheet", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((ComposeStreamPostDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /**
     * Types the text, presses send, then waits on two things in order: the server holding a post
     * by this user, then the sheet fragment being removed. It returns the first post the server
     * lists for the user; each test posts once, so that is the new one.
     */
    private Model.Post postAndWait(Dialog sheet, String ann, String text) {
        ((EditText) sheet.findViewById(R.id.new_post_text)).setText(text);
        sheet.findViewById(R.id.button).performClick();
        waitFor("the post", () -> !server().posts(ann).isEmpty());
        waitFor("the sheet to close", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        return server().posts(ann).get(0);
    }

    @Test
    public void writingATextPostShowsItAtTheTopOfNow() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        Model.Post post = postAndWait(openSheet(ann), ann, "Coffee anyone?");
        assertEquals("Coffee anyone?", post.txt);
        // The list refreshes after the sheet closes; polling on row 0 checks that the new post
        // sorts above the earlier post by Bob.
        waitFor("the refreshed list", () -> StreamFragmentTest.shown(now).get(0).equals("Coffee anyone?"));
    }

    @Test
    public void aPickedPhotoIsUploadedAndPosted() throws Exception {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        Dialog sheet = openSheet(ann);
        sheet.findViewById(R.id.imageView_choose).performClick();
        // Tapping the picture button requests storage and camera permissions together, in that
        // order, and the test reads that request back to answer it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), List.of(asked.requestedPermissions));
        shadowOf(main).grantPermissions(asked.requestedPermissions);
        // After granting both, the test delivers the result callback itself; 0 is the granted code
        // for each, which lets the app go on to open a chooser.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Intent chooser = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Writes a small file into the app cache and hands back its file Uri as the chooser's
        // result, as if the user had picked it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        Files.write(photo.toPath(), png);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the upload", () -> sheet.findViewById(R.id.new_post_picture).getVisibility() == View.VISIBLE);

        // An empty text with an attached image is accepted, unlike the empty post in the last
        // test.
        Model.Post post = postAndWait(sheet, ann, "");
        // Fetches the stored image from the stub server by the post's image id and compares it
        // byte for byte with what was written, even with the size parameter in the request.
        try (InputStream in = new URL(server().address() + "/api/images/" + post.img + "?size=600").openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        waitFor("the photo row", () -> StreamFragmentTest.rows(now).get(0).findViewById(R.id.post_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgain() {
        Dialog sheet = openSheet(newUser("Ann", 3, 30, 51.5, -0.12));
        sheet.findViewById(R.id.imageView_choose).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted but the camera is denied with -1; the last recorded request staying
        // the very same object shows the app did not ask again.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aGifPostStartsWithTheGifAndShowsItInsteadOfItsAddress() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        Dialog sheet = openSheet(ann);
        sheet.findViewById(R.id.gfycat_button).performClick();
        // A one-element array lets the lambda hand the picker page's view out of the wait.
        View[] gifs = {null};
        waitFor("the GIF picker", () -> {
            Fragment picker = main.getSupportFragmentManager().findFragmentByTag("gfycat_dialog");
            List<Fragment> inside = picker == null ? List.of() : picker.getChildFragmentManager().getFragments();
            // Polls until the picker fragment exists, holds a child fragment, and that child has a
            // view; the assignment inside the condition captures the view for the click below.
            return !inside.isEmpty() && (gifs[0] = inside.get(0).getView()) != null;
        });
        ((ViewGroup) ((ViewGroup) gifs[0]).getChildAt(0)).getChildAt(0).performClick();
        waitFor("the upload", () -> sheet.findViewById(R.id.new_post_picture).getVisibility() == View.VISIBLE);

        Model.Post post = postAndWait(sheet, ann, "lol");
        // The stored text is the GIF's file address, a blank line, then the typed text; the stream
        // row below shows only "lol", so the address is kept out of view.
        assertTrue(post.txt, post.txt.matches("file:\\S+\\.gif\n\nlol"));
        assertTrue(post.img.length() >= 4);
        waitFor("the GIF row", () -> StreamFragmentTest.shown(now).get(0).equals("lol"));
        assertEquals(View.VISIBLE, StreamFragmentTest.rows(now).get(0).findViewById(R.id.post_image).getVisibility());
    }

    @Test
    public void anEmptyPostIsRefusedAndTheSheetStaysOpen() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        Dialog sheet = openSheet(ann);
        // Sends with nothing typed and no image attached.
        sheet.findViewById(R.id.button).performClick();
        waitFor("the refusal", () -> "Unable to create post.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().posts(ann).isEmpty());
        assertTrue(sheet.isShowing());
        // The send button is enabled again after the refusal, so the user can retry.
        assertTrue(sheet.findViewById(R.id.button).isEnabled());
    }
}
