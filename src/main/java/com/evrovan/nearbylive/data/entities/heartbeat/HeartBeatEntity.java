/*
 * Gson target for one heartbeat response: single-letter JSON keys carry group status, new
 * messages, message download data, a watched-post count and system notifications.
 */
package com.evrovan.nearbylive.data.entities.heartbeat;

import com.google.gson.annotations.SerializedName;
import com.evrovan.nearbylive.data.entities.groups.GroupsStatusEntity;
import com.evrovan.nearbylive.data.entities.messaging.MessageDownloadEntity;
import com.evrovan.nearbylive.data.entities.messaging.MessageEntity;
import com.evrovan.nearbylive.data.entities.notifications.SystemNotificationMessage;

import java.util.ArrayList;

class HeartBeatEntity {
    @SerializedName("g")
    public GroupsStatusEntity groupStatus;

    @SerializedName("m")
    public ArrayList<MessageEntity> messages;

    @SerializedName("d")
    public MessageDownloadEntity messageData;

    /**
     * Read from the "p" key, the same key WebHeartBeatEntity uses for its watched-post count.
     */
    @SerializedName("p")
    public int watchedPostCount;

    @SerializedName("s")
    public ArrayList<SystemNotificationMessage> systemMessages;
}
