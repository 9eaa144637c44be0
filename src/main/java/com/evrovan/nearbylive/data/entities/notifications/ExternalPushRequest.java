package com.evrovan.nearbylive.data.entities.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload for a deal push. Device type travels as a string here, not as the numeric enum
 * value.
 */
class ExternalPushRequest {
    @SerializedName("dealId")
    public long dealID;
    @SerializedName("notificationText")
    public String notificationText;
    /**
     * The JSON key ends in "Id" while the field ends in "ID"; the annotation bridges the two.
     */
    @SerializedName("deviceTypeId")
    public String deviceTypeID;
    @SerializedName("deviceToken")
    public String deviceToken;
}
