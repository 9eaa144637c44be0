/*
 * WebSocket client for server push. On open, it authenticates with the stored token and starts a
 * five-second watchdog on the main looper. Each incoming text frame is parsed as a
 * PushMessageEntity and turned into session count updates or local broadcasts. The watchdog
 * re-posts itself while the connection is open, and calls NearbyApplication.openSocketConnection
 * once it finds it closed, ending its own loop. close() removes any pending check.
 */
package com.evrovan.nearbylive.data.transport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evrovan.nearbylive.NearbyApplication;
import com.evrovan.nearbylive.data.AuthToken;
import com.evrovan.nearbylive.data.Constants;
import com.evrovan.nearbylive.data.Session;
import com.evrovan.nearbylive.data.entities.notifications.PushMessageEntity;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class NearbyWebSocket extends WebSocketClient {
    private final Gson gson = new GsonBuilder().create();
    /**
     * Created in onOpen only for a logged-in session; otherwise it stays null, which
     * stopCheckConnection allows for.
     */
    private Handler socketConnectionHandler;
    private Runnable checkConnectionRunnable = () -> {
        // Reschedules itself while the connection is open; otherwise it asks the application to
        // reopen the socket and does not reschedule.
        if (!getConnection().isOpen()) NearbyApplication.openSocketConnection();
        else startCheckConnection();
    };

    public NearbyWebSocket(Context context) {
        super(URI.create(Constants.webSocketAddress()));
        Log.i("WS", "new socket");
    }

    @Override
    public void onOpen(ServerHandshake sh) {
        Log.d("WS", sh.getHttpStatusMessage());
        // Without a logged-in session no token is sent and no watchdog runs, so nothing in this
        // class reopens the socket.
        if (Session.getHasSession() && Session.isLoggedIn()) {
            Authenticate(AuthToken.getCurrent());
            socketConnectionHandler = new Handler(Looper.getMainLooper());
            startCheckConnection();
        }
    }

    @Override
    public void onMessage(String message) {
        Log.i("WS", message);
        try {
            if (Session.getHasSession()) {
                PushMessageEntity pushMessage = gson.fromJson(message, PushMessageEntity.class);
                // A global-comment push triggers only the comment broadcast; the remaining flags
                // are checked only otherwise, and several of them can fire for one message.
                if (pushMessage.isNewGlobalComment) sendNewCommentBroadcast(pushMessage.postID);
                else {
                    if (pushMessage.isNewComment) sendNewCommentBroadcast(pushMessage.postID);
                    if (pushMessage.isUpdatedUnreadMessageCount)
                        Session.getCurrent().setUnreadMessageCount(pushMessage.unreadMessages);
                    // The new-message broadcast goes out only while the user is viewing that same
                    // conversation.
                    if (pushMessage.isNewMessage &&
                            NearbyApplication.getCurrentlyViewingConversionID().equals(pushMessage.conversationID)) {
                        sendNewMessageBroadcast();
                    }
                    if (pushMessage.isReadReceipt)
                        sendMessageDeliveredBroadcast(pushMessage.conversationID);
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or handling is printed and swallowed, so one bad frame
            // doesn't stop later ones.
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        // Pending watchdog runs are removed after closing, so a queued check can't call
        // openSocketConnection after a deliberate close.
        stopCheckConnection();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("WS", "Closed: " + reason);
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    private void sendNewMessageBroadcast() {
        // Local broadcasts stay inside the app; receivers match on the action string, here with no
        // extras.
        Intent intent = new Intent("new-message");
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
    }

    private void sendNewCommentBroadcast(int postId) {
        Intent intent = new Intent("new-comment");
        intent.putExtra("postId", postId);
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
    }

    private void sendMessageDeliveredBroadcast(String conversationId) {
        Intent intent = new Intent("delivered");
        intent.putExtra("conversationId", conversationId);
        LocalBroadcastManager.getInstance(NearbyApplication.getAppContext()).sendBroadcast(intent);
    }

    private void Authenticate(String token) {
        if (isOpen()) {
            Log.d("WS", "sending token");
            // The token goes out as a plain text frame "token=<token>", and only while the
            // connection is open.
            send("token=" + token);
        }
    }

    private void startCheckConnection() {
        socketConnectionHandler.postDelayed(checkConnectionRunnable, 5 * 1000);
    }

    private void stopCheckConnection() {
        if (socketConnectionHandler != null) socketConnectionHandler.removeCallbacks(checkConnectionRunnable);
    }
}
