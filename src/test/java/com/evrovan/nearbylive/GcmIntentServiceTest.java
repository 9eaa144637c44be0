package com.evrovan.nearbylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.models.People;
import com.evrovan.nearbylive.views.activities.LoginActivity;
import com.evrovan.nearbylive.views.activities.ViewConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class GcmIntentServiceTest extends AppTestBase {
    private String ann, bob;

    @Before
    public void twoUsers() {
        ann = newUser("Ann", 3, 30, 51.5, -0.12);
        bob = newUser("Bob", 2, 32, 51.51, -0.12);
        signIn(ann);
        registerForPushes(ann);
        // registerForPushes waits only for the token, so the socket connection gets its own wait
        // here.
        waitFor("the socket", () -> server().sockets(ann) > 0);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so a failed lookup shows in
        // the assertion message instead of as a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private static boolean shownOnNewest(ViewConversationActivity chat, int id) {
        // Adapter position 0 is taken as the newest message; the holder is null while that row is
        // not laid out, which counts as not shown.
        RecyclerView.ViewHolder row = ((RecyclerView) chat.findViewById(R.id.list)).findViewHolderForAdapterPosition(0);
        return row != null && row.itemView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void messagePushesPostOneNotificationPerSenderWithAReply() {
        server().sendMessage(bob, ann, "Hi Ann");
        deliverPush(lastPush(ann));
        server().sendMessage(bob, ann, "Are you there?");
        deliverPush(lastPush(ann));
        Notification n = notification(bob.hashCode());
        // The style holds one line per message, oldest first, so index 1 is the second message.
        List<NotificationCompat.MessagingStyle.Message> lines = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages();
        assertEquals(2, n.number);
        assertEquals("Are you there?", lines.get(1).getText().toString());
        assertEquals("Bob", lines.get(1).getPerson().getName().toString());
        assertEquals(ReplyReceiver.KEY_NOTIFICATION_REPLY, n.actions[0].getRemoteInputs()[0].getResultKey());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(bob, tap.getStringExtra("profileId"));
        // the count also comes with the socket's frames and the answers' badges, which may arrive later
        waitFor("two unread", () -> Session.getCurrent().getUnreadMessageCount() == 2);
    }

    @Test
    public void typingReceiptAndMessagePushesGoToTheOpenConversationInstead() {
        server().sendMessage(ann, bob, "Hello?");
        ViewConversationActivity chat = openConversation(bob);
        View typing = chat.findViewById(R.id.typing);
        // The sent tick is awaited first, so a delivered tick seen later can only come from the
        // RECEIPT push.
        waitFor("the sent tick", () -> shownOnNewest(chat, R.id.sent));
        deliverPush(Map.of("IS-TYPING", bob));
        waitFor("the typing notice", () -> typing.getVisibility() == View.VISIBLE);
        deliverPush(Map.of("RECEIPT", bob));
        waitFor("the delivered tick", () -> shownOnNewest(chat, R.id.delivered));
        server().sendMessage(bob, ann, "Here!");
        deliverPush(lastPush(ann));
        // Both conditions must hold: the arriving message is expected to hide the typing notice as
        // well.
        waitFor("the message", () -> screenText(chat).contains("Here!") && typing.getVisibility() == View.GONE);
        assertNull(notification(bob.hashCode()));
    }

    @Test
    public void saleAndSystemPushesPostTheirNotificationsUnlessTurnedOff() {
        // Turning the sale on makes the server push to Ann, so her last push is the sale.
        server().setSale(true);
        deliverPush(lastPush(ann));
        Notification sale = notification(999998);
        assertEquals("There is a sale on virtual points going on right now! Tap here to see!", text(sale, Notification.EXTRA_TEXT));
        assertEquals("true", shadowOf(sale.contentIntent).getSavedIntent().getStringExtra("point_sale"));

        server().user(bob).swipes.put(ann, true);
        // Bob already likes Ann on the server, so this resolves a match and the server pushes to
        // Ann a second time.
        People.resolveMatch(null, bob, true);
        waitFor("the match push", () -> server().pushes(ann).size() == 2);
        deliverPush(lastPush(ann));
        Notification system = notification(999999);
        assertEquals("Nearby", text(system, Notification.EXTRA_TITLE));
        assertEquals("You and Bob like each other", text(system, Notification.EXTRA_TEXT));

        // commit, not apply, so the preference is written before the next push is handled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_show_notifications", false).commit();
        server().sendMessage(bob, ann, "Hi Ann");
        deliverPush(lastPush(ann));
        assertNull(notification(bob.hashCode()));
        waitFor("one unread", () -> Session.getCurrent().getUnreadMessageCount() == 1);
    }
}
