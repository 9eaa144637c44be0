package com.evrovan.nearbylive.data.utils;

import com.evrovan.nearbylive.data.Constants;

public class ServerImages {
    /**
     * The URL of an image at the given pixel size (120, 200, 400, 600 or 820).
     */
    public static String getImageUri(String imageId, int size) {
        return Constants.serverAddress() + "/api/images/" + imageId + "?size=" + size;
    }

    /**
     * full=true asks for the full-size image, for the full-screen viewer.
     */
    public static String getImageUri(String imageId, int size, boolean full) {
        return getImageUri(imageId, size) + "&full=" + full;
    }
}
