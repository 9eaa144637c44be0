/*
 * Gson target holding two counts, messages from "m" and watched posts from "p".
 */
package com.evrovan.nearbylive.data.entities.heartbeat;

import com.google.gson.annotations.SerializedName;

class WebHeartBeatEntity {
    @SerializedName("m")
    public int messageCount;

    @SerializedName("p")
    public int watchedPostCount;
}
