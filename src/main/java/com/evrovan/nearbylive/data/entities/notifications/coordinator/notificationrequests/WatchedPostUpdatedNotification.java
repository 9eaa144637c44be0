/*
 * Describes an update to a watched post, with poster details and an array of recipient IDs; its
 * service ID is always 2 and the setter ignores input.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator.notificationrequests;

public class WatchedPostUpdatedNotification implements INotificationRequest{

    public int postedBy;
    public int postID;
    public String postText;
    public String posterName;
    public String posterPhoto;
    public int[] recipientIDs;

    public final int getServiceID() { return 2; }
    public final void setServiceID(int id) { }
}
