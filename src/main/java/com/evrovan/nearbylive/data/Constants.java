package com.evrovan.nearbylive.data;

import java.net.URI;

public class Constants {
    public static final String APP_VERSION = "1.0";

    /**
     * The web server's address, without a trailing slash. The system property lets runs and tests
     * point the app at another server.
     */
    public static String serverAddress() {
        return System.getProperty("nearbylive.server", "https://www.nearby-live.example");
    }

    /**
     * ws for http, wss for https; an explicit server port N puts the WebSocket on N + 1.
     */
    public static String webSocketAddress() {
        URI server = URI.create(serverAddress());
        boolean secure = server.getScheme().equals("https");
        int port = server.getPort() == -1 ? (secure ? 443 : 80) : server.getPort() + 1;
        return (secure ? "wss" : "ws") + "://" + server.getHost() + ":" + port + "/mobile-ws.ashx";
    }
}
