/*
 * Gson-mapped record of one blocked profile: its id, display name and when it was blocked.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BlockedProfileEntity {
    @SerializedName("pid")
    public String profileID;
    @SerializedName("name")
    public String displayName;
    @SerializedName("date")
    public Date dateBlocked;
}
