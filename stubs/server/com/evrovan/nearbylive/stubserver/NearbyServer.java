// Stand-in of the app's web server (tests and local runs only). The HTTP API listens under /api/ on
// port p and the WebSocket /mobile-ws.ashx on p + 1, both on 127.0.0.1. The public methods below
// let tests arrange and check what the app itself cannot.
package com.evrovan.nearbylive.stubserver;

import com.evrovan.nearbylive.stubserver.Model.User;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class NearbyServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private final Api api = new Api();
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    /** Starts on the given port, or with 0 on a free port p whose p + 1 is free too. */
    public static NearbyServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (int attempt = 0; ; attempt++) {
            NearbyServer s = new NearbyServer();
            try {
                s.open(port != 0 ? port : freePort());
                return s;
            } catch (IOException e) {
                s.stop();
                if (port != 0 || attempt >= 20) throw e;
            }
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket ss = new ServerSocket(0, 1, LOOPBACK)) {
            return ss.getLocalPort();
        }
    }

    private void open(int p) throws IOException {
        port = p;
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, p), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "nearby-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", api);
        api.sockets = new Sockets(new InetSocketAddress(LOOPBACK, p + 1), api);
        api.sockets.start();
        try {
            if (!api.sockets.started.await(10, TimeUnit.SECONDS)) throw new IOException("the WebSocket did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (api.sockets.failure != null) throw new IOException(api.sockets.failure);
        http.start();
    }

    public int port() {
        return port;
    }

    /** The value of the app's server address setting. */
    public String address() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        try {
            if (api.sockets != null) api.sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        NearbyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.address());
        Thread.currentThread().join();
    }

    // ---- the Java API for tests

    /** Creates an account as registration would, with a known password; returns its profile id. */
    public String createUser(String email, String password, String name, int gender, int age, double lat, double lon) {
        synchronized (api) {
            User u = api.newUser(email, password);
            u.name = name;
            u.gender = gender;
            u.age = age;
            u.lat = lat;
            u.lon = lon;
            return u.id;
        }
    }

    public User user(String profileId) {
        synchronized (api) {
            return api.users.get(profileId);
        }
    }

    public User userByEmail(String email) {
        synchronized (api) {
            return api.byEmail(email);
        }
    }

    /** A session token for the user, as a login would give. */
    public String signIn(String profileId) {
        synchronized (api) {
            return api.issue(api.users.get(profileId));
        }
    }

    public Model.Post post(int id) {
        synchronized (api) {
            return api.posts.get(id);
        }
    }

    /** Writes a root post (parentId 0) or a comment as the author would through the API; returns its id. */
    public int writePost(String authorId, int parentId, String text) {
        synchronized (api) {
            User u = api.users.get(authorId);
            if (parentId == 0) return api.makePost(u, text, "", null).id;
            Api.Req r = new Api.Req();
            r.body = text;
            api.comment(r, u, api.posts.get(parentId));
            return api.postSeq - 1;
        }
    }

    /** Posts and comments by the author (deleted ones included), newest first. */
    public List<Model.Post> posts(String authorId) {
        synchronized (api) {
            return api.posts.values().stream().filter(p -> p.author.equals(authorId)).sorted(Comparator.comparingInt(p -> -p.id)).toList();
        }
    }

    /** Every message between the two users, oldest first, as stored. */
    public List<Model.Msg> conversation(String a, String b) {
        synchronized (api) {
            return api.msgs.stream().filter(x -> x.from.equals(a) && x.to.equals(b) || x.from.equals(b) && x.to.equals(a)).toList();
        }
    }

    public Model.Group group(String groupId) {
        synchronized (api) {
            return api.groups.get(groupId);
        }
    }

    public List<Model.Group> groups() {
        synchronized (api) {
            return new ArrayList<>(api.groups.values());
        }
    }

    public void addMember(String groupId, String profileId) {
        synchronized (api) {
            api.groups.get(groupId).members.add(profileId);
        }
    }

    /** The user's alerts (system messages), newest first. */
    public List<Model.Alert> alerts(String profileId) {
        synchronized (api) {
            return api.alerts.stream().filter(a -> a.to.equals(profileId)).sorted(Comparator.comparingInt(a -> -a.id)).toList();
        }
    }

    /** The answer of a captcha problem (the text after '=' in its URL), or of the latest one when null. */
    public String captchaAnswer(String problemId) {
        synchronized (api) {
            String[] c = api.captchas.get(problemId == null ? api.lastCaptcha : problemId);
            return c == null ? null : c[0];
        }
    }

    /** The last mail the server sent to this address (registration password, password reset). */
    public String lastMail(String email) {
        synchronized (api) {
            return api.mail.get(email.trim().toLowerCase());
        }
    }

    /** A token of the third-party sign-in stand-in for that provider's user. */
    public String providerToken(int provider, String externalId) {
        synchronized (api) {
            String token = api.rid(24);
            api.providerTokens.put(provider + ":" + token, provider + ":" + externalId);
            return token;
        }
    }

    public void setPoints(String profileId, long available, long lifetime) {
        synchronized (api) {
            User u = api.users.get(profileId);
            u.available = available;
            u.lifetime = lifetime;
        }
    }

    public void setGold(String profileId, boolean gold) {
        synchronized (api) {
            api.users.get(profileId).goldUntil = gold ? Api.now() + 31 * Api.DAY : 0;
        }
    }

    /** Badge 1 makes an admin, 2 staff, 25 VIP. */
    public void addBadge(String profileId, int badgeId) {
        synchronized (api) {
            api.users.get(profileId).badges.add(badgeId);
        }
    }

    /** Turns the point sale on or off; turning it on sends the sale push. */
    public void setSale(boolean on) {
        synchronized (api) {
            if (on && !api.sale) for (User u : api.users.values()) api.push(u, Api.m("sale", "1"));
            api.sale = on;
        }
    }

    /** The data maps the push stand-in has sent to the user's registered device, oldest first. */
    public List<Map<String, String>> pushes(String profileId) {
        synchronized (api) {
            return new ArrayList<>(api.pushes.getOrDefault(profileId, List.of()));
        }
    }

    /** The number of open WebSockets signed in as the user. */
    public int sockets(String profileId) {
        return (int) api.sockets.getConnections().stream().filter(c -> profileId.equals(c.getAttachment()) && c.isOpen()).count();
    }

    /** Sends a text frame to every WebSocket of the user; returns how many got it. */
    public int pushSocket(String profileId, String json) {
        return api.sockets.send(profileId, json);
    }

    public List<Model.Report> reports() {
        synchronized (api) {
            return new ArrayList<>(api.reports);
        }
    }

    public List<Model.Purchase> purchases() {
        synchronized (api) {
            return new ArrayList<>(api.purchases);
        }
    }
}
