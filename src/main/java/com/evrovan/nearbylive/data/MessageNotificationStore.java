/*
 * Keeps a per-user list of message notification entries in a storage file named after the user ID.
 * Entries are appended one at a time, and the file is deleted when the user's notification is
 * dismissed.
 */
package com.evrovan.nearbylive.data;

import androidx.core.app.NotificationManagerCompat;

import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.data.entities.messaging.MessageNotificationEntry;
import com.evrovan.nearbylive.data.utils.Storage;

import java.util.ArrayList;
import java.util.Collections;

public class MessageNotificationStore {
    public static ArrayList<MessageNotificationEntry> getMessages(String userId) {
        String fileName = "MsgNotifStore-" + userId;
        ArrayList<MessageNotificationEntry> list = new ArrayList<>();
        try {
            if (Storage.doesFileExist(fileName)) {
                // Any read failure is swallowed, so a corrupt or unreadable file yields an empty
                // list.
                MessageNotificationEntry[] fileItems = Storage.readFromDisk(fileName, MessageNotificationEntry[].class, new MessageNotificationEntry[]{});
                Collections.addAll(list, fileItems);
            }
        } catch (Exception e) {

        }
        return list;
    }

    public static void clearMessages(String userId) {
        String fileName = "MsgNotifStore-" + userId;
        if (Storage.doesFileExist(fileName)) {
            Storage.delete(fileName);
        }
    }

    public static void cancelNotificationAndClearMessages(String userId) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(NearbyApplication.getAppContext());
        // The notification is looked up by userId.hashCode(), so only one posted under that same
        // ID is cancelled.
        notificationManagerCompat.cancel(userId.hashCode());

        clearMessages(userId);
    }

    public static ArrayList<MessageNotificationEntry> addMessage(String userId, MessageNotificationEntry entry) {
        String fileName = "MsgNotifStore-" + userId;
        ArrayList<MessageNotificationEntry> list = getMessages(userId);
        list.add(entry);
        // Rewrites the whole file with the previous entries plus the new one; the returned list
        // includes it.
        Storage.saveToDisk(fileName, list.toArray());
        return list;
    }
}
