/*
 * Follows a post photo from upload to the full-screen viewer. Bob uploads an image and posts it,
 * then Ann opens the stream and taps the photo. The viewer must load the server's image at the
 * size it requests and close on a tap, and the bytes served at that address must equal the
 * uploaded file.
 */
package com.evrovan.nearbylive.views.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrovan.nearbylive.AppTestBase;
import com.evrovan.nearbylive.R;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Image;
import com.evrovan.nearbylive.data.models.Stream;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.views.fragments.StreamFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import me.relex.photodraweeview.PhotoDraweeView;

@Config(qualifiers = "h1200dp")
public class ImageDialogActivityTest extends AppTestBase {

    @Test
    public void aPostPhotoOpensFullScreenAndATapClosesIt() throws Exception {
        String bob = newUser("Bob", 2, 30, 51.51, -0.12);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 5, 6, 7, 8};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "view.png");
        Files.write(file.toPath(), png);
        // The image id is only known inside the upload callback, so it is kept in a one-element
        // array that the later assertions can read.
        String[] id = {null};
        // The upload runs as Bob, and actAs then waits until the server holds one of Bob's posts,
        // which Stream.post creates only after the upload has returned its id.
        StreamFragmentTest.actAs(bob, () -> Image.uploadImage(new DataCallback<String>() {
            public void onData(String imageId) {
                Stream.post(null, "The view", id[0] = imageId, "");
            }

            public void onError() {
            }
        }, file.getPath()), () -> !server().posts(bob).isEmpty());

        signIn(newUser("Ann", 3, 30, 51.5, -0.12));
        StreamFragmentTest.rows(StreamFragmentTest.page(StreamFragmentTest.openMain(), 0)).get(0).findViewById(R.id.post_image).performClick();
        Intent intent = nextStarted();
        assertEquals(id[0], intent.getStringExtra("id"));

        ImageDialogActivity viewer = Robolectric.buildActivity(ImageDialogActivity.class, intent).setup().get();
        PhotoDraweeView photo = viewer.findViewById(R.id.imageView_dialog);
        String url = ServerImages.getImageUri(id[0], 820, true);
        // The controller's text is also the failure message, so a failure shows which address the
        // viewer was given.
        assertTrue(photo.getController().toString(), photo.getController().toString().contains(url));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        photo.performClick();
        assertTrue(viewer.isFinishing());
    }
}
