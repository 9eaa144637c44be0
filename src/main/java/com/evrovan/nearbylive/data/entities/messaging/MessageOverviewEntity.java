/*
 * Gson-mapped summary row for a conversation. It holds the contact's identity and image, the
 * latest message with its time and ID, unread and total counts, and gold and staff flags.
 * getLastMessage turns media-tagged bodies into display labels.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;

import java.util.Date;

public class MessageOverviewEntity extends ObservableObject {

    @SerializedName("id")
    public String profileId;

    @SerializedName("name")
    public String displayName;

    @SerializedName("img")
    public String photoId;

    @SerializedName("last")
    public Date lastMessageRecv;

    @SerializedName("msg")
    public String lastMessage;

    @SerializedName("lastid")
    public long lastMessageID;

    @SerializedName("new")
    public int unreadCount;

    @SerializedName("total")
    public int totalMessages;

    @SerializedName("gold")
    public boolean isGold;

    @SerializedName("staff")
    public boolean isStaff;

    /**
     * Checks the prefixes in order (photo, voice, video), each with its alternative forms. For
     * example, "[VOICE-MSG]x" and "VOICE MESSAGE: x" both become "[Voice Message]". A body
     * matching no prefix is returned unchanged.
     */
    public String getLastMessage() {
        if (lastMessage.startsWith("[PHOTO-MSG]")) {
            return "[Picture Message]";
        }

        if (lastMessage.startsWith("VOICE MESSAGE: ") ||
            lastMessage.startsWith("[VOICE-MSG]"))
        {
            return "[Voice Message]";
        }

        if (lastMessage.startsWith("VIDEO MESSAGE: ") ||
            lastMessage.startsWith("[VIDEO-MSG]")) {
            return "[Video Message]";
        }

        return lastMessage;

    }

}
