/*
 * Represents one chat message decoded by Gson. The raw "dir" integer is compared against
 * MessageDirection ordinals to tell incoming from outgoing. A photo ID is extracted from a
 * prefixed message body. Equality and hashing use messageID only.
 */
package com.evrovan.nearbylive.data.entities.messaging;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.ObservableObject;

import java.util.Date;

public class ConversationMessageEntity extends ObservableObject {

    @SerializedName("id")
    public String conversationID;
    @SerializedName("msgid")
    public long messageID;
    @SerializedName("date")
    public Date messageTimestamp;
    @SerializedName("body")
    public String messageText;
    @SerializedName("unread")
    public boolean isUnread;
    @SerializedName("dir")
    private int direction;

    /**
     * Starts at 1 for every new instance and changes only through setDeliveryStatus.
     */
    private int deliveryStatus = 1;

    /**
     * Incoming is ordinal 0 and Outgoing is ordinal 1, so a "dir" of 0 makes this true. Any value
     * other than 0 or 1 makes both getters false.
     */
    public final boolean getIncoming() {
        return this.direction == (MessageDirection.Incoming.getValue());
    }

    public final boolean getOutgoing() {
        return this.direction == (MessageDirection.Outgoing.getValue());
    }

    /**
     * For "[PHOTO-MSG]abc" this returns "abc". Any other body returns an empty string.
     */
    public final String getImageID()
    {
        // 11 is the length of the "[PHOTO-MSG]" prefix
        if (this.messageText.startsWith("[PHOTO-MSG]")) {
            return this.messageText.substring(11);
        }
        return "";
    }

    public final int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int value) {
        deliveryStatus = value;
    }

    public Object ViewHolder;

    /**
     * Hashes messageID through Long, e.g. messageID 5 gives 5, consistent with equals comparing
     * messageID.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(messageID).hashCode();
    }

    /**
     * Messages with the same messageID are equal even if their text or conversation differs. A
     * non-matching type or null returns false.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ConversationMessageEntity)) {
            return false;
        }

        ConversationMessageEntity other = (ConversationMessageEntity)obj;
        if (this.messageID == other.messageID) {
            return true;
        }

        return false;
    }
}
