/*
 * Gson-mapped notification line holding a numeric date, the message text and an outgoing flag.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

public class MessageNotificationEntry {
    @SerializedName("date")
    public long date;

    @SerializedName("msg")
    public String message;

    @SerializedName("out")
    public boolean outgoing;
}
