/*
 * Holds a JSON response with a public key, a jwt, the "haskin" flag (read into kin) and a success
 * flag.
 */
package com.evrovan.nearbylive.data.entities.livestream;

import com.google.gson.annotations.SerializedName;

public class KinPropResponse {
    @SerializedName("publickey")
    public String publickey;

    @SerializedName("jwt")
    public String jwt;

    @SerializedName("haskin")
    public boolean kin;

    @SerializedName("success")
    public boolean success;
}
