/*
 * Service details from the "srv" JSON object: version, feature flags, server and CDN addresses,
 * name.
 */
package com.evrovan.nearbylive.data.entities;

import com.google.gson.annotations.SerializedName;

public class ServiceDetailsEntity {
    @SerializedName("v")
    public int serviceVersion;
    /**
     * Boolean wrappers stay null when the key is absent, unlike primitive fields, which fall back
     * to false.
     */
    @SerializedName("kin")
    public Boolean kinEnabled;
    @SerializedName("kinintro")
    public Boolean kinIntroEnabled;
    @SerializedName("url")
    public String serverBaseUrl;
    @SerializedName("cdn")
    public String Cdn;
    @SerializedName("name")
    public String serviceName;
}
