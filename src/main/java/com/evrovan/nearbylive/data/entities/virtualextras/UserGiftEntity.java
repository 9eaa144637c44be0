/*
 * Gift a user has received, as Gson maps it from JSON: what the gift was, when it was given, and
 * the giver's display name and device id.
 */
package com.evrovan.nearbylive.data.entities.virtualextras;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserGiftEntity {
    @SerializedName("id")
    public int giftID;

    @SerializedName("name")
    public String name;

    @SerializedName("img")
    public int imageId;

    @SerializedName("date")
    public Date givenOn;

    @SerializedName("giver")
    public String givenByDisplayName;

    @SerializedName("giverid")
    public String givenByDeviceId;
}
