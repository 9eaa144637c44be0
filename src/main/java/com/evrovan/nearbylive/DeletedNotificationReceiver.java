/*
 * Broadcast receiver for the delete intent that message notifications carry: when the user
 * dismisses one, it clears the stored message history for the "sender" extra.
 */
package com.evrovan.nearbylive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.nearbylive.data.MessageNotificationStore;

public class DeletedNotificationReceiver extends BroadcastReceiver {

    private static final String NOTIFICATION_DELETED_ACTION = "notification_cancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Clearing the history means that sender's next notification starts with a single message
        // instead of adding to the dismissed ones.
        MessageNotificationStore.clearMessages(intent.getStringExtra("sender"));
    }

}
