/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. Data pushes can update the unread
 * message count and send local "typing" and "delivered" broadcasts while a session exists, and can
 * post notifications on one of three channels: direct messages, general notices and point sales.
 * Message notifications gather each sender's history through MessageNotificationStore and use the
 * sender's hash code as their notification ID. Each new message therefore replaces that sender's
 * notification with the full history, and dismissing it clears that history through
 * DeletedNotificationReceiver. On Android O and later, SetupChannels must have created the
 * channels before anything is posted to them.
 */
package com.evrovan.nearbylive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evrovan.nearbylive.data.MessageNotificationStore;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.messaging.MessageNotificationEntry;
import com.evrovan.nearbylive.data.models.Account;
import com.evrovan.nearbylive.data.utils.ServerImages;
import com.evrovan.nearbylive.data.utils.Settings;
import com.evrovan.nearbylive.data.utils.Storage;
import com.evrovan.nearbylive.views.activities.BuyPointsSaleActivity;
import com.evrovan.nearbylive.views.activities.LoginActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GcmIntentService extends FirebaseMessagingService {



    /**
     * These IDs must match between SetupChannels and the notification builders, because on Android
     * O and later a notification aimed at a channel that does not exist is not shown.
     */
    static String CHANNEL_MESSAGE_ID = "channel_message";
    static String CHANNEL_SYSTEM_MESSAGE_ID = "channel_system";
    static String CHANNEL_POINT_SALE_ID = "channel_point_sale";
    /**
     * Starts long past, so the first typing push after the service starts is broadcast.
     */
    private DateTime lastBroadcast = new DateTime(0);
    /**
     * Storage key under which onNewToken saves the latest push token.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_REG_ID_LAST_UPDATED = "regid_last_update";



    /**
     * Only the data payload is read; a push with empty data does nothing. Steps run in a fixed
     * order: session updates, then the sale notice, then title-based notifications. One push can
     * trigger several of them.
     */
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();

        Log.i("FCM", message.toString());

        if (!data.isEmpty()) {
            try {
                // This block sits inside the try, so an error such as a non-numeric "m" value is
                // logged and swallowed, and the notification steps below still run.
                if (Session.getHasSession()) {
                    if (data.containsKey("m")) {
                        Object messageCount = data.get("m");
                        // An empty "m" leaves the stored count as it is; "3" sets the count to 3.
                        if (messageCount != null && messageCount.toString().length() > 0) {
                            Session.getCurrent().setUnreadMessageCount(Integer.parseInt(messageCount.toString()));
                        }
                    }
                    if (data.containsKey("IS-TYPING")) {
                        sendIsTypingBroadcast(data.get("IS-TYPING").toString());
                    }
                    if (data.containsKey("RECEIPT")) {
                        sendMessageDeliveredBroadcast(data.get("RECEIPT").toString());
                    }
                }
            } catch (Exception ex) {
                Log.e("FCM", ex.toString());
            }

            // The sale notice and title notifications do not need a session, but each depends on
            // the show-notifications setting.
            if (data.containsKey("sale") && Settings.getCurrent().getShowNotifications()) {
                sendPointSaleNotification();
            }

            // A "title" push is a chat message when "sender" is present and a general notice
            // otherwise; both branches expect an "alert" value for the body.
            if (data.containsKey("title")) {


                if (data.containsKey("sender")) {
                    String sender = data.get("sender").toString();

                    // If the user is already viewing this conversation, the open screen is told to
                    // refresh; sendNotification then posts nothing for the same reason.
                    if (NearbyApplication.getCurrentlyViewingConversionID().equals(sender)) {
                        sendNewMessageBroadcast();
                    }

                    String title = data.get("title").toString();
                    String body = data.get("alert").toString();
                    // Without an "imageId", the literal "error" is passed on and later used to
                    // build the sender image URL.
                    String imageId = data.containsKey("imageId") ? data.get("imageId").toString() : "error";

                    if (Settings.getCurrent().getShowNotifications())
                        sendNotification(this, title, body, sender, imageId, false);

                } else {
                    String title = data.get("title").toString();
                    String body = data.get("alert").toString();
                    if (Settings.getCurrent().getShowNotifications())
                        sendNotification(title, body);
                }

            }

        }


    }

    /**
     * Channels only exist from Android O, so older versions return at once. Calling this again
     * with the same IDs does not reset existing channels: the platform keeps their importance and
     * other user-adjustable settings, so changes here reach only devices where the channel is new.
     */
    public static void SetupChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String id = CHANNEL_MESSAGE_ID;

        // The user-visible name of the channel.
        CharSequence name = "Messages";

        // The user-visible description of the channel.
        String description = "Direct messages from other people.";

        // High importance lets direct-message notifications make sound and appear as heads-up
        // alerts.
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);

        mChannel.enableVibration(false);

        mChannel.setShowBadge(true);

        mNotificationManager.createNotificationChannel(mChannel);

        // The id of the channel.
        id = CHANNEL_SYSTEM_MESSAGE_ID;

        // The user-visible name of the channel.
        name = "Other";

        // The user-visible description of the channel.
        description = "Miscellaneous notifications that might be sent from time to time.";

        // Low importance keeps general notices silent.
        importance = NotificationManager.IMPORTANCE_LOW;

        mChannel = new NotificationChannel(id, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.enableLights(false);

        mChannel.enableVibration(false);

        mChannel.setShowBadge(false);

        mNotificationManager.createNotificationChannel(mChannel);

        // The id of the channel.
        id = CHANNEL_POINT_SALE_ID;

        // The user-visible name of the channel.
        name = "Sales";

        // The user-visible description of the channel.
        description = "Notices regarding point sales and other promotions.";

        importance = NotificationManager.IMPORTANCE_LOW;

        mChannel = new NotificationChannel(id, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.enableLights(false);

        mChannel.enableVibration(false);

        mChannel.setShowBadge(false);

        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Uses the fixed ID 999998, so a new sale push replaces any sale notice still showing instead
     * of adding another.
     */
    private void sendPointSaleNotification() {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_POINT_SALE_ID);

        notification.setSmallIcon(R.drawable.notification_icon)
                .setCategory("promo")
                .setContentTitle("Nearby")
                .setContentText("There is a sale on virtual points going on right now! Tap here to see!")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setContentIntent(getPointSaleIntent());


        notificationManager.notify(999998, notification.build());
    }

    /**
     * Uses the fixed ID 999999, so each general notice replaces the previous one; tapping it only
     * opens the app.
     */
    private void sendNotification(String title, String body) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_SYSTEM_MESSAGE_ID);

        notification.setSmallIcon(R.drawable.notification_icon)
                .setCategory("recommendation")
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setContentIntent(getOpenAppIntent());


        notificationManager.notify(999999, notification.build());
    }

    /**
     * Posts or refreshes the conversation notification for senderId, unless that conversation is
     * open. In that case nothing is stored either, so the message never joins the notification
     * history. isOutGoing marks the entry as the user's own, shown under "Me".
     */
    public static void sendNotification(final Context context, String title, final String message,
                                        final String senderId, final String imageId, boolean isOutGoing) {
        if (!NearbyApplication.getCurrentlyViewingConversionID().equals(senderId)) {

            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_MESSAGE_ID);



            String meString = "Me";

            // The push title doubles as the other person's display name, both for their messages
            // and in the content title.
            String otherString = title;


            Person currentUser = new Person.Builder()
                    .setName(meString)
                    .build();

            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(currentUser);

            MessageNotificationEntry msg = new MessageNotificationEntry();
            msg.date = DateTime.now(DateTimeZone.getDefault()).getMillis();
            msg.message = message;
            msg.outgoing = isOutGoing;

            // The stored list is shown in full, so the notification lists every message kept for
            // this sender, not only the new one.
            ArrayList<MessageNotificationEntry> msgs = MessageNotificationStore.addMessage(senderId, msg);
            NotificationCompat.MessagingStyle.Message notificationMsg = null;

            for (int i = 0; i < msgs.size(); i++) {
                MessageNotificationEntry entry = msgs.get(i);

                Person.Builder personBuilder;

                if (entry.outgoing) {
                    personBuilder = new Person.Builder()
                            .setName(meString);
                } else {
                    personBuilder = new Person.Builder()
                            .setName(otherString);
                }


                notificationMsg = new NotificationCompat.MessagingStyle.Message(entry.message, entry.date, personBuilder.build());


                messagingStyle.addMessage(notificationMsg);
            }

            notification.setNumber(msgs.size());
            // One entry gives "1 new message from " plus the title; three give "3 new messages
            // from " plus the title.
            notification.setContentTitle(String.valueOf(msgs.size()) + " new message" + (msgs.size() > 1 ? "s" : "") + " from " + otherString);
            notification.setContentText(otherString);
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setStyle(messagingStyle);
            notification.setColor(ContextCompat.getColor(context, R.color.primary));
            // The sender image is downloaded synchronously here. If the download or decode fails,
            // the bitmap is null and the notification has no large icon.
            notification.setLargeIcon(getBitmapFromURL(ServerImages.getImageUri(imageId, 120)));
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
            notification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            notification.setContentIntent(getNotificationIntent(context, senderId, imageId));
            notification.setAutoCancel(true);
            notification.setDeleteIntent(getDeleteIntent(context, senderId));

            // On Android O and later, sound comes from the channel, so this per-notification sound
            // only takes effect on older versions.
            if (Settings.getCurrent().getPlaySoundForMessages())
                notification.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message_tone));


            // Before Android N there is no inline reply, so the Reply action opens the same
            // conversation intent as tapping the notification. From N on, typed text goes by
            // RemoteInput to ReplyReceiver, together with the sender, image and title extras.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                PendingIntent intent = getNotificationIntent(context, senderId, imageId);
                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.n_reply,
                                "Reply", intent)
                                .build();


                notification.addAction(action);
            } else {
                Intent i = new Intent(context, ReplyReceiver.class);
                i.putExtra("sender", senderId);

                i.putExtra("imageId", imageId);

                i.putExtra("title", title);

                // The sender's hash code as request code gives each sender its own broadcast
                // intent, and FLAG_UPDATE_CURRENT refreshes its extras on each new message.
                PendingIntent replyIntent = PendingIntent.getBroadcast(context, senderId.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteInput directReplyChoices = new RemoteInput.Builder(ReplyReceiver.KEY_NOTIFICATION_REPLY)
                        .setLabel("Reply")
                        .build();

                NotificationCompat.Action action =
                        new NotificationCompat.Action.Builder(R.drawable.n_reply,
                                "Reply", replyIntent)
                                .addRemoteInput(directReplyChoices)
                                .setAllowGeneratedReplies(true)
                                .build();

                notification.addAction(action);
            }

            // Reusing the sender's hash code as the ID replaces this sender's previous
            // notification. Two different sender IDs with equal hash codes would share one
            // notification.
            notificationManager.notify(senderId.hashCode(), notification.build());
        } else {
            Log.i("PUSH","Not showing push notification because convo already open.");
        }
    }

    /**
     * Returns null on any IOException, including a malformed URL, and BitmapFactory also returns
     * null for data it cannot decode. The connection is disconnected in every case.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The "sender" extra is what DeletedNotificationReceiver reads. FLAG_CANCEL_CURRENT replaces
     * any earlier delete intent for the same request code.
     */
    private static PendingIntent getDeleteIntent(Context context, String senderId) {
        Intent deleteIntent = new Intent(context, DeletedNotificationReceiver.class);
        deleteIntent.setAction("notification_cancelled");
        deleteIntent.putExtra("sender", senderId);
        return PendingIntent.getBroadcast(context, senderId.hashCode(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Opens LoginActivity with the sender's profile and image IDs. CLEAR_TOP together with
     * SINGLE_TOP reuses a running instance instead of stacking a new one. A request code per
     * sender keeps each sender's extras apart.
     */
    private static PendingIntent getNotificationIntent(Context context, String senderId, String imageId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("profileId", senderId);
        intent.putExtra("imageId", imageId);
        return PendingIntent.getActivity(context, senderId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The request code matches the general notice's ID, so every general notice reuses one updated
     * intent.
     */
    private PendingIntent getOpenAppIntent() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 999999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The point-sale flag is passed as the string "true" for the activity to read.
     */
    private PendingIntent getPointSaleIntent() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BuyPointsSaleActivity.POINT_SALE_TAG, "true");
        return PendingIntent.getActivity(this, 999998, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Carries no extras; receivers learn only that a new message arrived for the open
     * conversation.
     */
    private void sendNewMessageBroadcast() {
        Intent intent = new Intent("new-message");
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Sends at most one typing broadcast per second, across all conversations. If the last one
     * went at 10:00:00.000, a push at 10:00:00.600 gives 09:59:59.600, which is before it, so it
     * is dropped. A push at 10:00:01.200 gives 10:00:00.200, which is not before it, so it is
     * sent.
     */
    private void sendIsTypingBroadcast(String conversationId) {
        if (!DateTime.now().minusSeconds(1).isBefore(lastBroadcast)) {
            lastBroadcast = DateTime.now();
            Intent intent = new Intent("typing");
            intent.putExtra("conversationId", conversationId);
            LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
        }
    }

    /**
     * Unlike typing events, delivery receipts are never throttled.
     */
    private void sendMessageDeliveredBroadcast(String conversationId) {
        Intent intent = new Intent("delivered");
        intent.putExtra("conversationId", conversationId);
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Called when the push registration token is updated; stores it and
     * registers it for the current session, if any.
     */
    public void onNewToken(String token) {
        // Failures here are logged and caught, so super.onNewToken still runs.
        try {
            Log.i("NearbyIdListenerService", "Refreshed token: " + token);
            // The token is saved even without a session; it is registered with the account only
            // when a session exists.
            Storage.saveToDisk(PROPERTY_REG_ID, token);

            if (Session.getHasSession())
                Account.registerForPushNotifications(token);
        } catch (Exception ex) {
            Log.e("NearbyIdListenerService", ex.toString());
        }
        super.onNewToken(token);
    }
}
