/*
 * Package-private subset of the connection response, reusing its keys "valid", "email", "fb",
 * "ban", "profile" and "srv", so the same JSON fills either class; Gson ignores the extra keys.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.profile.ProfileEntity;

class WebsiteConnectionResponseEntity {
    @SerializedName("valid")
    public boolean valid;
    @SerializedName("email")
    public String emailAddress;
    @SerializedName("fb")
    public boolean isFacebookAct;
    @SerializedName("ban")
    public boolean isBanned;
    @SerializedName("profile")
    public ProfileEntity profile;
    @SerializedName("srv")
    public ServiceDetailsEntity serviceDetails;
}
