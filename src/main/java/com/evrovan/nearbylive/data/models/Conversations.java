package com.evrovan.nearbylive.data.models;

import com.evrovan.nearbylive.data.entities.messaging.ConversationMessageEntity;
import com.evrovan.nearbylive.data.entities.messaging.FileUploadRequestEntity;
import com.evrovan.nearbylive.data.entities.messaging.MessageOverviewEntity;
import com.evrovan.nearbylive.data.entities.messaging.MessageStatusEntity;
import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.transport.GsonGetRequest;
import com.evrovan.nearbylive.data.transport.GsonPostRequest;
import com.evrovan.nearbylive.data.transport.RequestQueryParam;
import com.evrovan.nearbylive.data.transport.WebRequestQueue;
import com.evrovan.nearbylive.views.fragments.ConversationsFragment;
import com.evrovan.nearbylive.views.fragments.ViewConversationFragment;

public class Conversations {
    /**
     * Gets the current members message conversation summaries.
     *
     * @param callback the callback
     * @param offset the offset in items to return
     * @param includeUnreadOnly true to include unread messages only
     * @param includeIncompleteConversations true to request the "/active" conversations list
     */
    public static void getConversations(DataCallback<MessageOverviewEntity[]> callback, int offset, boolean includeUnreadOnly, boolean includeIncompleteConversations) {
        GsonGetRequest<MessageOverviewEntity[]> request = new GsonGetRequest<>("conversations" + (includeIncompleteConversations ? "/active" : ""),
                MessageOverviewEntity[].class,
                callback,
                new RequestQueryParam("start", Integer.toString(offset)),
                new RequestQueryParam("count", "25"),
                new RequestQueryParam("include", "staffgold"),
                new RequestQueryParam("unread", includeUnreadOnly ? "true" : "false"));

        request.setTag(ConversationsFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Gets a list of messages for the specified conversation id.
     *
     * @param callback the callback
     * @param conversationID the conversation id
     * @param last the value sent as the "last" parameter
     */
    public static void getConversation(DataCallback<ConversationMessageEntity[]> callback, String conversationID, long last) {
        GsonGetRequest<ConversationMessageEntity[]> request = new GsonGetRequest<>("conversations/" + conversationID,
                ConversationMessageEntity[].class,
                callback,
                new RequestQueryParam("last", Long.toString(last)),
                new RequestQueryParam("total", Integer.toString(0)),
                new RequestQueryParam("count", Integer.toString(50)),
                new RequestQueryParam("resync", "true"));
        request.setTag(ViewConversationFragment.class.getName());
        request.returnNullOnResponseOfTrue = true;
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Gets a list of messages for the specified conversation id.
     *
     * @param callback the callback
     * @param conversationID the conversation id
     * @param start the value sent as the "start" parameter
     */
    public static void getMoreConversation(DataCallback<ConversationMessageEntity[]> callback, String conversationID, long start) {
        GsonGetRequest<ConversationMessageEntity[]> request = new GsonGetRequest<>("conversations/" + conversationID,
                ConversationMessageEntity[].class,
                callback,
                new RequestQueryParam("start", Long.toString(start)),
                new RequestQueryParam("latest", "false"),
                new RequestQueryParam("count", Integer.toString(50)),
                new RequestQueryParam("resync", "false"));
        request.setTag(ViewConversationFragment.class.getName());
        request.returnNullOnResponseOfTrue = true;
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Gets the permission status for the current conversation.
     * @param callback the callback
     * @param conversationID the conversation id
     */
    public static void getConversationPermissionStatus(DataCallback<MessageStatusEntity> callback, String conversationID) {

        GsonGetRequest<MessageStatusEntity> request = new GsonGetRequest<>("conversations/" + conversationID + "/status",
                MessageStatusEntity.class,
                callback);

        request.setTag(ViewConversationFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Marks the Conversation as read up until the specified timestamp.
     *
     * @param conversationID the id of the conversation
     * @param timestamp the timestamp of the conversation that has been read
     */
    public static void markConversationRead(String conversationID, long timestamp) {
        GsonGetRequest<ConversationMessageEntity[]> request = new GsonGetRequest<>("conversations/" + conversationID,
                ConversationMessageEntity[].class,
                null,
                new RequestQueryParam("read", Long.toString(timestamp)));
        request.setTag(ViewConversationFragment.class.getName());
        request.returnNullOnResponseOfTrue = true;
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Sends a new message to the specified Conversation
     *
     * @param callback the callback
     * @param conversationID the id of the conversation
     * @param message the message to send
     * @param photoUrl the optional photo to send; when present it replaces the message text
     */
    public static void sendMessage(DataCallback<Void> callback, String conversationID, String message, String photoUrl) {
        if (photoUrl.length() != 0)
            message = "[PHOTO-MSG]" + photoUrl;

        GsonPostRequest<Void> request = new GsonPostRequest<>("conversations/" + conversationID,
                Void.class,
                callback,
                message,
                new RequestQueryParam("returnEntity", "true"));

        request.setTag(ViewConversationFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Deletes the specified Conversation.
     *
     * @param conversationID the id of the conversation
     */
    public static void deleteConversation(String conversationID) {
        WebRequestQueue.addToRequestQueue(new GsonPostRequest<>("conversations/" + conversationID + "/delete",
                Void.class,
                null,
                ""));
    }

    /**
     * Gets a new URL to upload a voice message to.
     *
     * @param callback the callback
     */
    public static void getVoiceMessageUrl(DataCallback<FileUploadRequestEntity> callback) {
        GsonGetRequest<FileUploadRequestEntity> request = new GsonGetRequest<>("conversations/voice",
                FileUploadRequestEntity.class,
                callback);

        request.setTag(ViewConversationFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Gets a new URL to upload a video message to.
     *
     * @param callback the callback
     * @param fileExtension the extension of the video file
     */
    public static void getVideoMessageUrl(DataCallback<FileUploadRequestEntity> callback, String fileExtension) {
        GsonGetRequest<FileUploadRequestEntity> request = new GsonGetRequest<>("conversations/video",
                FileUploadRequestEntity.class,
                callback,
                new RequestQueryParam("ext", fileExtension));

        request.setTag(ViewConversationFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Gets the delivery receipt for the specified Conversation.
     *
     * @param callback the callback
     * @param conversationID the id of the conversation
     */
    public static void getConversationDeliveryReceipt(DataCallback<Object> callback, String conversationID) {
        GsonGetRequest<Object> request = new GsonGetRequest<>("conversations/" + conversationID + "/receipt",
                Object.class,
                callback);
        request.setTag(ViewConversationFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }

    /**
     * Sends a typing acknowledgement for the specified Conversation.
     *
     * @param conversationID the id of the conversation
     */
    public static void sendIsTyping(String conversationID) {
        GsonPostRequest<Void> request = new GsonPostRequest<>("conversations/" + conversationID + "/typing",
                Void.class,
                null,
                "");
        request.setTag(ViewConversationFragment.class.getName());
        WebRequestQueue.addToRequestQueue(request);
    }
}
