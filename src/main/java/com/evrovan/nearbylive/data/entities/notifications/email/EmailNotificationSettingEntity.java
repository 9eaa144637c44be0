/*
 * Gson-mapped email notification setting: an id, a name, and whether it is allowed.
 */
package com.evrovan.nearbylive.data.entities.notifications.email;

import com.google.gson.annotations.SerializedName;

class EmailNotificationSettingEntity {

    @SerializedName("id")
    public int iD;

    @SerializedName("name")
    public String name;

    @SerializedName("isAllowed")
    public boolean isAllowed;
}
