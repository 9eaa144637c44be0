/*
 * Gson-mapped flags from the connection response's "ads" object; a missing key reads as false.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

public class AdProviderConfiguration {
    @SerializedName("AllowFacebookAds")
    public boolean AllowFacebookAds;
    @SerializedName("AllowGoogleAds")
    public boolean AllowGoogleAds;
}
