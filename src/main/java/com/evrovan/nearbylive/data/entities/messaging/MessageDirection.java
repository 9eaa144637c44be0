/*
 * Message directions read from JSON as "in" or "out", with an integer form equal to the ordinal.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

public enum MessageDirection {
    @SerializedName("in")
    Incoming,

    @SerializedName("out")
    Outgoing;

    /**
     * 0 gives Incoming and 1 gives Outgoing. Other values throw ArrayIndexOutOfBoundsException.
     */
    public static MessageDirection forValue(int value) {
        return values()[value];
    }

    public int getValue() {
        return ordinal();
    }
}
