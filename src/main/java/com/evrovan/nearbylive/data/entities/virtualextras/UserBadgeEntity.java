/*
 * Badge a user has earned, mapped by Gson from short JSON keys, with earnedOn parsed as a Date and
 * the image given as an integer id.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserBadgeEntity {
    @SerializedName("id")
    public int badgeID;

    @SerializedName("name")
    public String name;

    @SerializedName("desc")
    public String description;

    @SerializedName("date")
    public Date earnedOn;

    @SerializedName("img")
    public int imageId;
}
