package com.evrovan.nearbylive.data.entities.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * The short JSON keys map to longer names. "post" controls updated-post toasts, not message
 * toasts.
 */
public class NotificationSettingsEntity {
    @SerializedName("toast")
    public boolean newMessageToastNotifications;
    @SerializedName("email")
    public boolean newMessageEmailNotifications;
    @SerializedName("post")
    public boolean updatedPostToastNotifications;
}
