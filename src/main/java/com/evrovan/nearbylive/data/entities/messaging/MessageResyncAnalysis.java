/*
 * Plain holder of three conversation ID arrays, one each for added, modified and removed
 * conversations.
 */
package com.evrovan.nearbylive.data.entities.messaging;

class MessageResyncAnalysis {
    public String[] addedConverstaions;
    public String[] modifiedConversations;
    public String[] removedConversations;
}
