/*
 * This Gson-mapped message carries text, an image id, details, numeric type, parameter and message
 * ids, a new flag, and up to two buttons. It also turns its UTC timestamp into a display string
 * through PrettyTimeHelper.
 */
package com.evrovan.nearbylive.data.entities.notifications;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.utils.PrettyTimeHelper;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SystemMessage {

    @SerializedName("img")
    public String imageID;

    @SerializedName("txt")
    public String messageText;

    @SerializedName("date")
    public Date utcTimestamp;

    @SerializedName("details")
    public String details;

    @SerializedName("param")
    public int paramID;

    @SerializedName("type")
    public int messageType;

    @SerializedName("id")
    public int messageID;

    @SerializedName("new")
    public boolean isNew;

    @SerializedName("btn-primary")
    public SystemNotficiationButton primaryButton;

    @SerializedName("btn-secondary")
    public SystemNotficiationButton secondaryButton;

    /**
     * The Date is wrapped in a Joda DateTime in the UTC zone and converted back to a Date for the
     * formatter, and a null timestamp becomes the current instant because Joda reads a null
     * instant as now.
     */
    public String getTimestampString() {
        return PrettyTimeHelper.format(new DateTime(utcTimestamp, DateTimeZone.UTC).toDate());
    }
}
