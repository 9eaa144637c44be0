/*
 * Gson wrapper taking the token from the JSON "access_token" key.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

public class OAuthToken {
    @SerializedName("access_token")
    public String Token;
}
