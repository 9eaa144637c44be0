/*
 * This Gson-mapped notification holds text, a numeric type, a parameter id, a reference id and a
 * timestamp.
 */
package com.evrovan.nearbylive.data.entities.notifications;

import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDateTime;

public class SystemNotificationMessage {

    @SerializedName("txt")
    public String messageText;

    @SerializedName("date")
    public LocalDateTime utcTimestamp = LocalDateTime.now();

    @SerializedName("type")
    public int messageType;

    @SerializedName("param")
    public int paramID;

    @SerializedName("ref")
    public int referenceID;
}
