/*
 * Plain holder of a conversation URL ID, message text, message ID and display name.
 */
package com.evrovan.nearbylive.data.entities.messaging;

class MessageNotificationEntity {
    public String convoUrlID;
    public String message;
    public long messageID;
    public String displayName;
}
