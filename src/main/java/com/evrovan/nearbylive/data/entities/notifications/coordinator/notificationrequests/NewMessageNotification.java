/*
 * Carries a new-message notification's text, message count, sender details and recipient; its
 * service ID is always 1 and the setter ignores its argument.
 */
package com.evrovan.nearbylive.data.entities.notifications.coordinator.notificationrequests;

public class NewMessageNotification implements INotificationRequest{

    public String message;
    public int newMessageCount;
    public int senderID;
    public String senderName;
    public String senderPhoto;
    public int recipientID;

    public final int getServiceID() { return 1; }
    public final void setServiceID(int id) { }
}
