/*
 * Gson-mapped choice for an extension field: an id paired with its description.
 */
package com.evrovan.nearbylive.data.entities.profile.extensions;

import com.google.gson.annotations.SerializedName;

public class ProfileExtensionFieldValueEntity {
    @SerializedName("id")
    public int iD;

    @SerializedName("desc")
    public String description;
}
