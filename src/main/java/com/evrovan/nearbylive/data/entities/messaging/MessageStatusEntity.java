/*
 * Plain holder of a may-message flag and a conversation ID, with no Gson key annotations.
 */
package com.evrovan.nearbylive.data.entities.messaging;

public class MessageStatusEntity {
    public boolean AllowedToMessage;
    public String ConversationID;
}
