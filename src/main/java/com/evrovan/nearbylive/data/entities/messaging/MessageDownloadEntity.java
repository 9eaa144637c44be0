/*
 * Top-level Gson result of a message download. It carries an updates flag, a "more" flag, the
 * latest ID and a list of per-conversation blocks.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageDownloadEntity {
    @SerializedName("updates")
    public boolean hasData;

    @SerializedName("more")
    public boolean hasMoreData;

    @SerializedName("latest")
    public int latestID;

    @SerializedName("convos")
    public ArrayList<MessageDownloadConversationEntity> conversations;
}
