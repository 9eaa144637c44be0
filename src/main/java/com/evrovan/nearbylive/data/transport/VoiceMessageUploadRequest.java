package com.evrovan.nearbylive.data.transport;

import com.evrovan.nearbylive.data.entities.messaging.FileUploadRequestEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Conversations;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a recorded WAV voice message: asks the server for a slot (conversations/voice), then
 * PUTs the bytes to the slot's url. The result carries the slot id, delivered off the UI thread.
 */
public class VoiceMessageUploadRequest {
    private final byte[] wavData;
    private final DataCallback<VoiceMessageUploadResult> callback;

    public VoiceMessageUploadRequest(byte[] wavData, DataCallback<VoiceMessageUploadResult> callback) {
        this.wavData = wavData;
        this.callback = callback;
    }

    public void Upload() {
        Conversations.getVoiceMessageUrl(new DataCallback<FileUploadRequestEntity>() {
            @Override
            public void onData(FileUploadRequestEntity slot) {
                new Thread(() -> {
                    if (put(slot.url, new ByteArrayInputStream(wavData))) {
                        VoiceMessageUploadResult result = new VoiceMessageUploadResult();
                        result.ID = slot.id;
                        callback.onData(result);
                    } else {
                        callback.onError();
                    }
                }).start();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        });
    }

    /** Sends the stream as the body of a PUT to an upload slot; true on a 2xx answer. */
    static boolean put(String url, InputStream body) {
        HttpURLConnection connection = null;
        try (InputStream in = body) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public static class VoiceMessageUploadResult {
        public String ID;
    }
}
