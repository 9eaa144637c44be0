/*
 * Gson-mapped definition of an extra profile field: its id, name and input type, plus a list of
 * value entities.
 */
package com.evrovan.nearbylive.data.entities.profile.extensions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileExtensionFieldEntity {
    @SerializedName("id")
    public int iD;

    @SerializedName("name")
    public String fieldName;

    /**
     * Defaults to TextBox when the JSON has no type.
     */
    @SerializedName("type")
    public ProfileExtensionFieldType fieldType = ProfileExtensionFieldType.TextBox;

    /**
     * Has no default, so it stays null when the JSON omits "vals".
     */
    @SerializedName("vals")
    public ArrayList<ProfileExtensionFieldValueEntity> fieldValues;
}
