/*
 * Gson-mapped notification request whose JSON keys come from SerializedName. Unlike the fixed-ID
 * requests, its service ID is stored in a field and can be set. It holds toast and badge flags
 * with their text and count, a list of raw notification data, and a recipient ID kept as a string.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator.notificationrequests;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.notifications.coordinator.RawNotificationData;

import java.util.ArrayList;

public class ServiceNotificationRequest implements INotificationRequest{
    @SerializedName("serviceId")
    private int ServiceID;

    public final int getServiceID() { return ServiceID; }
    public final void setServiceID(int id) { this.ServiceID = id; }

    @SerializedName("hasToast")
    public boolean hasToast;

    @SerializedName("data")
    public ArrayList<RawNotificationData> data;

    @SerializedName("toastTitle")
    public String toastTitle;

    @SerializedName("toastMessage")
    public String toastMessage;

    @SerializedName("hasBadge")
    public boolean hasBadge;

    @SerializedName("badgeCount")
    public int badgeCount;

    @SerializedName("recipientId")
    public String recipientID;
}
