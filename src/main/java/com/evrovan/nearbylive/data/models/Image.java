/*
 * Both uploadImage overloads wrap their bytes in a Source that is opened only once the slot
 * request succeeds, and both share upload(). The transfer runs on its own thread, and a failed
 * slot request or transfer reaches the caller as onError().
 */
package com.evrovan.nearbylive.data.models;

import com.evrovan.nearbylive.data.entities.messaging.FileUploadRequestEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;
import com.gfycat.core.gfycatapi.pojo.Gfycat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads images: the server hands out an upload slot {id, url}, the bytes are sent to url, and
 * the callback gets the image id. The callback runs on a worker thread.
 */
public class Image {

    /**
     * Lets each input throw IOException on open, which the worker catches.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    public static void uploadImage(DataCallback<String> callback, String filePath) {
        // The file opens on the worker, so a missing file reports onError.
        upload(callback, () -> new FileInputStream(filePath));
    }

    /**
     * Downloads the picked GIF and uploads its bytes.
     */
    public static void uploadImage(DataCallback<String> callback, Gfycat gif) {
        // The GIF download opens only on the worker thread, after a slot is granted.
        upload(callback, () -> new URL(gif.getGif2mbUrl()).openStream());
    }

    private static void upload(DataCallback<String> callback, Source source) {
        WebRequestQueue.addToRequestQueue(new GsonGetRequest<>("images/upload",
                FileUploadRequestEntity.class,
                new DataCallback<FileUploadRequestEntity>() {
                    @Override
                    public void onData(FileUploadRequestEntity slot) {
                        // Network I/O runs on a new thread rather than in the request callback.
                        new Thread(() -> {
                            try (InputStream in = source.open()) {
                                HttpURLConnection connection = (HttpURLConnection) new URL(slot.url).openConnection();
                                connection.setRequestMethod("PUT");
                                // The blob service needs this header to store the body as one
                                // block blob.
                                connection.setRequestProperty("x-ms-blob-type", "BlockBlob");
                                connection.setDoOutput(true);
                                try (OutputStream out = connection.getOutputStream()) {
                                    byte[] buffer = new byte[8192];
                                    // Copies in 8 KB chunks until read returns -1 at the end of
                                    // the source.
                                    for (int n; (n = in.read(buffer)) > 0; )
                                        out.write(buffer, 0, n);
                                }
                                // Any status outside 200–299 becomes an IOException, reaching
                                // onError.
                                if (connection.getResponseCode() / 100 != 2)
                                    throw new IOException("Upload failed: " + connection.getResponseCode());
                            } catch (IOException ex) {
                                // The return keeps onData from also firing after an error.
                                callback.onError();
                                return;
                            }
                            // Success passes the slot's id, not its url.
                            callback.onData(slot.id);
                        }).start();
                    }

                    @Override
                    public void onError() {
                        callback.onError();
                    }
                }));
    }
}
