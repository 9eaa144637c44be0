/*
 * Gson-mapped written and preferred language strings, read from keys "w" and "pref".
 */
package com.evrovan.nearbylive.data.entities.profile.extensions;

import com.google.gson.annotations.SerializedName;

public class ProfileLanguageEntity {
    @SerializedName("w")
    public String written;

    @SerializedName("pref")
    public String preferred;
}
