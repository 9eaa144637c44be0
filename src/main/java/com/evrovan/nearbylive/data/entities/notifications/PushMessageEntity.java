package com.evrovan.nearbylive.data.entities.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON keys are PascalCase. Each flag and count falls back to false or 0 when its key is
 * absent.
 */
public class PushMessageEntity {

    @SerializedName("UnreadMessages")
    public int unreadMessages;
    @SerializedName("IsNewMessage")
    public boolean isNewMessage;
    @SerializedName("UnreadPosts")
    public int unreadPosts;
    @SerializedName("IsNewComment")
    public boolean isNewComment;
    @SerializedName("IsNewGlobalComment")
    public boolean isNewGlobalComment;
    @SerializedName("IsReadReceipt")
    public boolean isReadReceipt;
    /**
     * The conversation id is a string while the post id below is an int.
     */
    @SerializedName("ConversationID")
    public String conversationID;
    @SerializedName("PostID")
    public int postID;
    @SerializedName("IsUpdatedUnreadMessageCount")
    public boolean isUpdatedUnreadMessageCount;
}
