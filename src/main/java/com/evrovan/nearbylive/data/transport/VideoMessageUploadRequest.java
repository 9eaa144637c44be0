package com.evrovan.nearbylive.data.transport;

import com.evrovan.nearbylive.data.entities.messaging.FileUploadRequestEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Conversations;

import java.io.InputStream;

/**
 * Uploads a recorded video: asks the server for a slot (conversations/video?ext=), then PUTs the
 * stream to the slot's url. The result, delivered off the UI thread, says whether the upload
 * succeeded and carries the slot id. The slot request does not take the profile id.
 */
public class VideoMessageUploadRequest {
    private final InputStream video;
    private final String fileExtension;
    private final DataCallback<VideoMessageUploadResult> callback;

    public VideoMessageUploadRequest(InputStream video, String fileExtension, DataCallback<VideoMessageUploadResult> callback, String profileId) {
        this.video = video;
        this.fileExtension = fileExtension;
        this.callback = callback;
    }

    public void Upload() {
        Conversations.getVideoMessageUrl(new DataCallback<FileUploadRequestEntity>() {
            @Override
            public void onData(FileUploadRequestEntity slot) {
                new Thread(() -> {
                    VideoMessageUploadResult result = new VideoMessageUploadResult();
                    result.Success = VoiceMessageUploadRequest.put(slot.url, video);
                    result.ID = slot.id;
                    callback.onData(result);
                }).start();
            }

            @Override
            public void onError() {
                callback.onError();
            }
        }, fileExtension);
    }

    public static class VideoMessageUploadResult {
        public boolean Success;
        public String ID;
    }
}
