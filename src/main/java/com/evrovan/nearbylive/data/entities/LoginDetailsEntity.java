/*
 * Gson-mapped extras from the connection response's "more" object: an announcement flag and text,
 * required and latest version numbers, and a sale flag.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

public class LoginDetailsEntity {
    @SerializedName("ia")
    public boolean isAnouncement;
    @SerializedName("an")
    public String anoncementText;
    @SerializedName("req")
    public double requiredVersion;
    @SerializedName("latest")
    public double latestVersion;
    @SerializedName("sale")
    public boolean isSale;
}
