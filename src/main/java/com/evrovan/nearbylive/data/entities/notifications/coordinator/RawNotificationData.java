/*
 * This Gson-mapped record is a single string key and string value.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator;

import com.google.gson.annotations.SerializedName;

public class RawNotificationData {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
}
