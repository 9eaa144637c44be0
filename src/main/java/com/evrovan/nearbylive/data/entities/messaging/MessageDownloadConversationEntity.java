/*
 * Gson-mapped block for one conversation in a message download. It holds the other profile's ID,
 * name and image, plus the newly received ConversationMessageEntity list.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class MessageDownloadConversationEntity {

    @SerializedName("id")
    public String deviceProfileID;

    @SerializedName("name")
    public String displayName;

    @SerializedName("img")
    public String displayImageID;

    @SerializedName("msgs")
    public ArrayList<ConversationMessageEntity> newMessages;
}
