/*
 * Gson-mapped pair of a device profile ID and its online flag, which defaults to empty and
 * offline.
 */
package com.evrovan.nearbylive.data.entities.profile;

import com.google.gson.annotations.SerializedName;

public class ProfileOnlineStatus {
    @SerializedName("DeviceProfileID")
    public String deviceProfileID = "";

    @SerializedName("IsOnline")
    public boolean isOnline = false;
}
