package com.evrovan.nearbylive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.RemoteInput;

import com.evrovan.nearbylive.data.interfaces.DataCallback;
import com.evrovan.nearbylive.data.models.Conversations;

/**
 * Sends the reply typed into a message notification to that sender, then adds it to the
 * notification as an outgoing message.
 */
public class ReplyReceiver extends BroadcastReceiver {
    public static final String KEY_NOTIFICATION_REPLY = "key_notification_reply";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String text = RemoteInput.getResultsFromIntent(intent).getCharSequence(KEY_NOTIFICATION_REPLY).toString();
        final String sender = intent.getStringExtra("sender");
        final String imageId = intent.getStringExtra("imageId");
        final String title = intent.getStringExtra("title");
        final Context appContext = context.getApplicationContext();

        Conversations.sendMessage(new DataCallback<Void>() {
            @Override
            public void onData(Void data) {
                // sendNotification fetches the sender's picture, so it must run off the main thread.
                new Thread(() -> GcmIntentService.sendNotification(appContext, title, text, sender, imageId, true)).start();
            }

            @Override
            public void onError() {
            }
        }, sender, text, "");
    }
}
