/*
 * Gson-mapped message carrying its conversation ID, message ID, sender name and image, body,
 * unread flag and timestamp.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDateTime;

public class MessageEntity {
    @SerializedName("convo")
    public String conversationID;

    @SerializedName("id")
    public long messageID;

    @SerializedName("name")
    public String displayName;

    @SerializedName("body")
    public String message;

    /**
     * Starts at the device's local time when the object is constructed, so a JSON payload without
     * "date" keeps that creation time.
     */
    @SerializedName("date")
    public LocalDateTime timestamp = LocalDateTime.now();

    @SerializedName("img")
    public String displayImageID;

    @SerializedName("new")
    public boolean isUnread;
}
