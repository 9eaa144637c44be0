/*
 * Plain holder pairing a conversation's total message count with its last message ID.
 */
package com.evrovan.nearbylive.data.entities.messaging;

class ConversationOverviewDetails {
    public int totalMessages;
    public int lastMessageID;
}
