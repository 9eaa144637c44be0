/*
 * Gson wrapper reading a token string from the JSON "jwt" key.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

public class Jwt {
    @SerializedName("jwt")
    public String Token;
}
