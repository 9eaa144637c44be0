/*
 * Gson-mapped name and value pair for one profile field, under keys "k" and "v".
 */
package com.evrovan.nearbylive.data.entities.profile.extensions;

import com.google.gson.annotations.SerializedName;

public class ProfileFieldEntity {
    @SerializedName("k")
    public String name;

    @SerializedName("v")
    public String value;
}
