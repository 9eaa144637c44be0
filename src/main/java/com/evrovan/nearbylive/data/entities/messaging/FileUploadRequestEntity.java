/*
 * Gson-mapped pair of an upload identifier and its URL.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

public class FileUploadRequestEntity {

    @SerializedName("id")
    public String id;

    @SerializedName("url")
    public String url;
}
