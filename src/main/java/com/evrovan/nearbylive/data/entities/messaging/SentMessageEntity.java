/*
 * Extends MessageEntity with the "success" and "reason" fields of a send result. Both are read as
 * booleans.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

class SentMessageEntity extends MessageEntity {

    @SerializedName("success")
    public boolean success;

    @SerializedName("reason")
    public boolean failureReason;
}
