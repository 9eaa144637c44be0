/*
 * Delivery states whose JSON form is "n", "u" or "d" and whose integer form is the ordinal.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

public enum MessageDeliveryReceipt {
    @SerializedName("n")
    NoMessage,

    @SerializedName("u")
    Undelivered,

    @SerializedName("d")
    Delivered;

    /**
     * Indexes values() by ordinal: 0 is NoMessage, 1 is Undelivered, 2 is Delivered. Any other
     * value throws ArrayIndexOutOfBoundsException, and reordering the constants changes every
     * mapping.
     */
    public static MessageDeliveryReceipt forValue(int value) {
        return values()[value];
    }

    public int getValue() {
        return ordinal();
    }
}
