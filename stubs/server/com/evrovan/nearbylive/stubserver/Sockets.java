// Stand-in of the app's web server (tests and local runs only): the WebSocket /mobile-ws.ashx.
package com.evrovan.nearbylive.stubserver;

import com.evrovan.nearbylive.stubserver.Model.User;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

final class Sockets extends WebSocketServer {
    final Api api;
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;

    Sockets(InetSocketAddress address, Api api) {
        super(address);
        this.api = api;
        setReuseAddr(true);
        setDaemon(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/mobile-ws.ashx")) conn.close(1008, "unknown path");
    }

    /** The only client frame is "token=<token>": it binds the socket to that user. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        synchronized (api) {
            String id = message.startsWith("token=") ? api.tokens.get(message.substring(6).trim()) : null;
            User u = id == null ? null : api.users.get(id);
            if (u == null || u.deactivated) {
                conn.close(1008, "unknown token");
                return;
            }
            conn.setAttachment(u.id);
            u.last = Api.now();
        }
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        super.onWebsocketPing(conn, f);
        synchronized (api) {
            User u = conn.getAttachment() == null ? null : api.users.get((String) conn.getAttachment());
            if (u != null) u.last = Api.now();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    int send(String userId, Object message) {
        String json = message instanceof String text ? text : api.gson.toJson(message);
        int n = 0;
        for (WebSocket c : getConnections()) {
            if (userId.equals(c.getAttachment()) && c.isOpen()) {
                c.send(json);
                n++;
            }
        }
        return n;
    }

    void close(String userId) {
        for (WebSocket c : getConnections()) if (userId.equals(c.getAttachment())) c.close(1000, "signed out");
    }
}
