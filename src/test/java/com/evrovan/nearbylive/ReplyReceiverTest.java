/*
 * Checks the notification's reply action end to end. The test fills the action's saved intent with
 * typed text through RemoteInput and broadcasts it, as the system does. It then waits until the
 * server holds Ann's reply to Bob and the notification shows that reply as a second line from
 * "Me".
 */
package com.evrovan.nearbylive;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.evrovan.nearbylive.stubserver.Model;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class ReplyReceiverTest extends AppTestBase {

    @Test
    public void aReplyTypedIntoTheNotificationIsSentAndAddedToIt() {
        String ann = newUser("Ann", 3, 30, 51.5, -0.12);
        String bob = newUser("Bob", 2, 32, 51.51, -0.12);
        signIn(ann);
        registerForPushes(ann);
        server().sendMessage(bob, ann, "Dinner at 8?");
        deliverPush(lastPush(ann));

        Notification.Action reply = notification(bob.hashCode()).actions[0];
        // RemoteInput.addResultsToIntent adds the typed text under the action's result key, as the
        // system does when the user sends from the notification.
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence(ReplyReceiver.KEY_NOTIFICATION_REPLY, "Sounds good");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, typed);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();

        // The conversation holds Bob's message first and the reply second, so a size of 2 means
        // the reply arrived.
        waitFor("the reply", () -> server().conversation(ann, bob).size() == 2);
        Model.Msg sent = server().conversation(ann, bob).get(1);
        assertEquals(ann, sent.from);
        assertEquals("Sounds good", sent.body);
        waitFor("the updated notification", () -> NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(notification(bob.hashCode())).getMessages().size() == 2);
        NotificationCompat.MessagingStyle.Message last = NotificationCompat.MessagingStyle
                .extractMessagingStyleFromNotification(notification(bob.hashCode())).getMessages().get(1);
        assertEquals("Sounds good", last.getText().toString());
        assertEquals("Me", last.getPerson().getName().toString());
    }
}
