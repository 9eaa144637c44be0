// Stand-in of the app's web server (tests and local runs only): the HTTP API under /api/ and its
// in-memory data. Sign-in providers, captcha, mail, translation, push sending and payments are local.
package com.evrovan.nearbylive.stubserver;

import com.evrovan.nearbylive.stubserver.Model.Alert;
import com.evrovan.nearbylive.stubserver.Model.Group;
import com.evrovan.nearbylive.stubserver.Model.Msg;
import com.evrovan.nearbylive.stubserver.Model.Post;
import com.evrovan.nearbylive.stubserver.Model.Purchase;
import com.evrovan.nearbylive.stubserver.Model.ReceivedGift;
import com.evrovan.nearbylive.stubserver.Model.Report;
import com.evrovan.nearbylive.stubserver.Model.Upload;
import com.evrovan.nearbylive.stubserver.Model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP API under /api/ from maps and lists held in memory, so every account,
 * post, message and upload lasts only as long as the process. handle parses each request into a
 * Req and runs route while holding this object's lock, so route calls never overlap. It then turns
 * the result into JSON, plain text for codes of 400 and up, or the bytes of a Raw. route answers
 * the routes that need no sign-in first (captcha, registration, uploads, images, media, checkout);
 * every other route goes through auth, which maps a signed Authorization header to a user.
 * Handlers share the users, tokens, posts, msgs, alerts and uploads stores, and tell clients of
 * changes through the sockets field and each user's list in pushes.
 */
final class Api implements HttpHandler {
    static final long HOUR = 3_600_000L, DAY = 24 * HOUR;
    static final double MILE_KM = 1.609344;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    static final Pattern BLOCK_ID = Pattern.compile("<(?:Latest|Committed|Uncommitted)>([^<]*)<");
    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
    static final Object[][] GIFTS = {{1, "Rose", "A red rose", 5, 1, 1, "Romance"}, {2, "Heart", "A big heart", 10, 2, 1, "Romance"},
            {3, "Coffee", "A cup of coffee", 3, 3, 2, "Friendship"}, {4, "Pizza", "A slice of pizza", 8, 4, 2, "Friendship"},
            {5, "Trophy", "You are a champion", 50, 5, 3, "Fun"}, {6, "Crown", "Royal treatment", 100, 6, 3, "Fun"}};
    static final Object[][] PACKAGES = {{1, 10, "points_10", 4.99, false}, {2, 100, "points_100", 29.99, false},
            {3, 500, "points_500", 49.99, false}, {4, 750, "points_750", 29.99, true}, {5, 5000, "points_5000", 49.99, true},
            {6, 75000, "points_75000", 99.99, true}};
    static final Map<Integer, String> BADGES = Map.of(1, "Admin", 2, "Staff", 25, "VIP");

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<String, String[]> captchas = new LinkedHashMap<>();
    final Map<String, String> providerTokens = new HashMap<>();
    final Map<String, String> mail = new HashMap<>();
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    final List<Report> reports = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<Map<String, Object>> extFields = List.of(
            m("id", 1, "name", "Relationship", "type", "DropDown", "vals", vals("Single", "In a relationship", "Married")),
            m("id", 2, "name", "Occupation", "type", "TextBox", "vals", List.of()),
            m("id", 3, "name", "Looking for", "type", "DropDown", "vals", vals("Friends", "Dating", "Chat")),
            m("id", 4, "name", "Hometown", "type", "TextBox", "vals", List.of()));
    Sockets sockets;
    String lastCaptcha = "";
    boolean sale;
    int postSeq = 1000, alertSeq;
    long msgSeq;

    Api() {
        String[][] seed = {{"hikers", "Hikers", "Trails, walks and weekend hikes.", "hiking,outdoors,trails", "Outdoors"},
                {"foodies", "Foodies", "Places to eat and recipes to share.", "food,cooking,restaurants", "Food & Drink"},
                {"gamers", "Gamers", "Video games, board games and game nights.", "games,gaming", "Hobbies"},
                {"livemusic", "Live Music", "Concerts and gigs around town.", "music,concerts,bands", "Music"}};
        for (String[] s : seed) {
            Group g = new Group();
            g.id = s[0];
            g.name = s[1];
            g.desc = s[2];
            g.keywords = s[3];
            g.category = s[4];
            g.categoryId = groups.size() + 1;
            g.created = g.lastActivity = now();
            groups.put(g.id, g);
        }
    }

    static final class Req {
        String method, target, host, token, body, ip;
        byte[] raw;
        String[] s;
        Headers h;
        boolean km;
        User me;
        final Map<String, String> q = new HashMap<>();
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    record Raw(int code, String type, byte[] data, Map<String, String> headers) {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.target = ex.getRequestURI().toString();
        r.h = ex.getRequestHeaders();
        String host = r.h.getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        r.raw = ex.getRequestBody().readAllBytes();
        r.body = new String(r.raw, StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getRawPath().substring(5);
        r.s = path.isEmpty() ? new String[0] : path.split("/");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        r.km = "true".equalsIgnoreCase(r.h.getFirst("X-UNIT-MEASUREMENT"));
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        Object out;
        int code = 200;
        synchronized (this) {
            try {
                out = route(r);
            } catch (Fail f) {
                code = f.code;
                out = f.getMessage();
            } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
                code = 400;
                out = e.toString();
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 500;
                out = e.toString();
            }
            if (r.me != null) ex.getResponseHeaders().set("X-BADGES", badges(r.me));
        }
        byte[] data;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw raw) {
            code = raw.code;
            type = raw.type;
            data = raw.data;
            raw.headers.forEach(ex.getResponseHeaders()::set);
        } else if (code >= 400) {
            type = "text/plain; charset=utf-8";
            data = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        } else data = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    Object route(Req r) {
        if (at(r, "POST", "token")) return login(r);
        if (at(r, "GET", "captcha")) return captcha(r);
        if (at(r, "GET", "captcha", "image")) {
            String[] c = captchas.get(q(r, "p", ""));
            if (c == null) throw new Fail(404, "no such captcha");
            return raw(200, "image/png", png(c[0]));
        }
        if (at(r, "GET", "account", "register")) return register(r);
        if (at(r, "POST", "external", "token")) return external(r);
        if (at(r, "GET", "external", "provider", "token")) {
            // the sign-in provider's stand-in: it vouches for the account named, as its own user 1:<e-mail>
            String token = rid(24);
            providerTokens.put("1:" + token, "1:" + q(r, "email", ""));
            return token;
        }
        if (at(r, "POST", "account", "forgotpw")) return forgot(r);
        if (at(r, "GET", "images", "*") && !r.s[1].equals("upload")) {
            Upload up = uploads.get(r.s[1]);
            if (up == null || !"image".equals(up.kind) || up.data == null) throw new Fail(404, "no such image");
            return raw(200, sniff(up.data), up.data);
        }
        if (at(r, "GET", "media", "*")) return media(r);
        if (at(r, "PUT", "uploads", "*") || at(r, "POST", "uploads", "*")) return upload(r);
        if (at(r, "GET", "paypal", "checkout", "*")) return checkout(r.s[2]);
        User me = auth(r);
        switch (r.s.length == 0 ? "" : r.s[0]) {
            case "account":
                return account(r, me);
            case "people":
                return people(r, me);
            case "conversations":
                return conversations(r, me);
            case "livestream":
                return livestream(r, me);
            case "groups":
                return groupRoutes(r, me);
            case "system-messages":
                if (at(r, "GET", "system-messages")) return systemMessages(r, me);
                break;
            case "gifts":
                if (at(r, "GET", "gifts")) return Arrays.stream(GIFTS).map(g -> m("id", g[0], "name", g[1], "desc", g[2],
                        "cost", g[3], "img", g[4], "catId", g[5], "cat", g[6])).toList();
                break;
            case "points":
                if (at(r, "GET", "points")) return points(me);
                break;
            case "products":
                if (at(r, "GET", "products", "points")) return Arrays.stream(PACKAGES).map(p -> m("id", p[0],
                        "enabled", !(Boolean) p[4] || sale, "count", p[1], "iaid", p[2], "ppid", "", "cb", "", "price", p[3])).toList();
                if (at(r, "POST", "products", "purchase", "google")) return playPurchase(r, me);
                break;
            case "paypal":
                if (at(r, "GET", "paypal", "paymenturl")) return paymentUrl(r, me);
                break;
            case "images":
                if (at(r, "GET", "images", "upload")) return slot(r, me, "image", "");
                break;
            default:
        }
        throw new Fail(404, "no such route");
    }

    // ---- sign-in checks

    User auth(Req r) {
        String tok = verify(r);
        String id = tok == null ? null : tokens.get(tok);
        User u = id == null ? null : users.get(id);
        if (u == null || u.deactivated) throw new Fail(403, "sign-in check failed");
        r.me = u;
        r.token = tok;
        u.last = now();
        return u;
    }

    void temporary(Req r) {
        if (r.h.getFirst("Authorization") != null && verify(r) == null) throw new Fail(403, "bad signature");
    }

    /** The token of a correctly signed request, else null; the signature is checked as AuthHeader makes it. */
    String verify(Req r) {
        String auth = r.h.getFirst("Authorization"), date = r.h.getFirst("Date");
        if (auth == null || date == null || !auth.startsWith("Basic ")) return null;
        String[] p;
        try {
            p = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 3);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (p.length < 3 || p[0].isEmpty()) return null;
        String method = r.method.equals("POST") ? "POST" : "GET";
        String url = "http://" + r.host + r.target;
        for (String u : new String[]{url, url.replace("%27", "'")}) {
            String key = method + u.substring(u.indexOf(".com") + 4).toLowerCase(Locale.ROOT) + date + p[1];
            if (hmac(key, p[0]).equals(p[2].trim())) return p[0];
        }
        return null;
    }

    static String hmac(String msg, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- login, registration, session

    Map<String, Object> loginResult() {
        return m("Token", "", "IsWrongEmail", false, "IsDeactivatedAccount", false, "IsSuccess", false,
                "IsWrongPassword", false, "IsSuspendedEmail", false, "ErrorText", "");
    }

    static Map<String, Object> flag(Map<String, Object> res, String flag, String text) {
        res.put(flag, true);
        res.put("ErrorText", text);
        return res;
    }

    Object login(Req r) {
        Map<String, Object> res = loginResult();
        User u = byEmail(q(r, "email", ""));
        if (u == null) return flag(res, "IsWrongEmail", "No account uses this e-mail address.");
        if (!u.password.equals(r.body)) return flag(res, "IsWrongPassword", "The password is not correct.");
        if (u.deactivated) return flag(res, "IsDeactivatedAccount", "This account has been deactivated.");
        setLocation(u, r);
        res.put("Token", issue(u));
        res.put("IsSuccess", true);
        return res;
    }

    Object captcha(Req r) {
        temporary(r);
        captchas.values().removeIf(c -> now() - Long.parseLong(c[1]) > 10 * 60_000L);
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 5; i++) answer.append(rnd.nextInt(10));
        lastCaptcha = rid(8);
        captchas.put(lastCaptcha, new String[]{answer.toString(), Long.toString(now())});
        return base(r) + "/api/captcha/image?p=" + lastCaptcha;
    }

    String captchaMatch(String cr) {
        for (String sep : new String[]{":", "|"}) {
            int i = cr.indexOf(sep);
            if (i > 0) {
                String[] c = captchas.get(cr.substring(0, i));
                return c != null && c[0].equalsIgnoreCase(cr.substring(i + 1).trim()) ? cr.substring(0, i) : null;
            }
        }
        for (Map.Entry<String, String[]> e : captchas.entrySet()) if (e.getValue()[0].equalsIgnoreCase(cr)) return e.getKey();
        return null;
    }

    Object register(Req r) {
        temporary(r);
        String email = q(r, "email", "").trim().toLowerCase(Locale.ROOT);
        Map<String, Object> res = m("Token", "", "IsCaptchaIncorrect", false, "IsEmailInUse", false, "IsSuccess", false,
                "IsSuspendedEmail", false, "ErrorText", "");
        String cid = captchaMatch(q(r, "captcha_response", "").trim());
        if (cid == null) return flag(res, "IsCaptchaIncorrect", "The captcha answer is not correct.");
        captchas.remove(cid);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            res.put("ErrorText", "Please enter a valid e-mail address.");
            return res;
        }
        if (byEmail(email) != null) return flag(res, "IsEmailInUse", "This e-mail address is already in use.");
        User u = newUser(email, rid(10));
        setLocation(u, r);
        // The welcome mail, holding the generated password, is only stored in the mail map under
        // the address; nothing is delivered, and a later mail to the same address replaces it.
        mail.put(email, "Welcome to Nearby! Your password is: " + u.password);
        res.put("Token", issue(u));
        res.put("IsSuccess", true);
        return res;
    }

    Object external(Req r) {
        temporary(r);
        Map<String, Object> res = loginResult();
        String key = providerTokens.get(q(r, "provider", "") + ":" + q(r, "token", ""));
        if (key == null) {
            res.put("ErrorText", "The sign-in provider did not accept this token.");
            return res;
        }
        User u = users.values().stream().filter(x -> key.equals(x.external)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("", "");
            u.external = key;
            if (!r.body.isBlank()) {
                JsonObject o = JsonParser.parseString(r.body).getAsJsonObject();
                if (!str(o, "name").isBlank()) u.name = str(o, "name");
                if (o.has("gender") && o.get("gender").getAsInt() >= 1 && o.get("gender").getAsInt() <= 3) u.gender = o.get("gender").getAsInt();
                if (o.has("age") && o.get("age").getAsInt() >= 0 && o.get("age").getAsInt() <= 130) u.age = o.get("age").getAsInt();
            }
        } else if (u.deactivated) return flag(res, "IsDeactivatedAccount", "This account has been deactivated.");
        setLocation(u, r);
        res.put("Token", issue(u));
        res.put("IsSuccess", true);
        return res;
    }

    Object forgot(Req r) {
        temporary(r);
        User u = byEmail(q(r, "email", ""));
        if (u != null && !u.deactivated) {
            u.password = rid(10);
            mail.put(u.email, "Your new Nearby password is: " + u.password);
        }
        return true;
    }

    Object connect(Req r, User me) {
        setLocation(me, r);
        me.wlang = q(r, "wlang", me.wlang);
        return m("valid", true, "email", me.email, "fb", !me.external.isEmpty(), "ban", false, "ip", r.ip, "status", 0,
                "privacy", me.privacy, "genderPrivacy", me.genderPrivacy, "msgs", List.of(), "profile", profile(me, me, r, true),
                "more", m("ia", false, "an", "", "req", 0, "latest", 0, "sale", sale),
                "notif", m("toast", true, "email", false, "post", true), "favs", following(me, me, r),
                "lang", m("w", me.wlang, "pref", me.pref),
                "srv", m("v", 1, "kin", false, "kinintro", false, "url", base(r) + "/api/", "cdn", base(r) + "/api/images/", "name", "Nearby"),
                "points", points(me), "gold", me.gold(), "extfields", extFields,
                "ads", m("AllowFacebookAds", false, "AllowGoogleAds", true));
    }

    // ---- account

    Object account(Req r, User me) {
        if (at(r, "GET", "account", "connect")) return connect(r, me);
        if (at(r, "GET", "account", "logout")) tokens.remove(r.token);
        else if (at(r, "DELETE", "account")) {
            me.deactivated = true;
            tokens.values().removeIf(me.id::equals);
            sockets.close(me.id);
        } else if (at(r, "POST", "account", "changepw")) {
            if (r.body.isEmpty()) throw new Fail(400, "empty password");
            me.password = r.body;
        } else if (at(r, "POST", "account", "notifications", "push")) me.pushToken = r.body.trim();
        else if (at(r, "POST", "account", "language")) {
            me.wlang = q(r, "wlang", me.wlang);
            me.pref = q(r, "lang", "");
        } else if (at(r, "POST", "account", "profile")) saveProfile(me, JsonParser.parseString(r.body).getAsJsonObject());
        else if (at(r, "POST", "account", "privacy")) me.privacy = within(qi(r, "value", 0), 1, 5);
        else if (at(r, "POST", "account", "privacy", "gender")) me.genderPrivacy = within(qi(r, "value", 0), 1, 3);
        else if (at(r, "POST", "account", "profile", "photos", "*")) {
            String id = r.s[3];
            if (!id.equals("-1")) {
                if (!ownImage(me, id)) throw new Fail(400, "unknown image");
                me.photos.remove(id);
                me.photos.add(0, id);
            }
        } else if (at(r, "POST", "account", "profile", "photos", "*", "remove")) me.photos.remove(r.s[3]);
        else if (at(r, "GET", "account", "favorites")) return following(me, me, r);
        else if (at(r, "POST", "account", "favorites", "*")) {
            User u = other(r.s[2]);
            if (u == me) throw new Fail(400, "cannot follow yourself");
            if (me.favs.add(u.id)) alert(u, 6, me, me.name + " is now following you", 0, "Profile", "Profile=" + me.id);
        } else if (at(r, "POST", "account", "favorites", "*", "delete")) me.favs.remove(r.s[2]);
        else if (at(r, "GET", "account", "blocks")) return me.blocks.entrySet().stream().filter(e -> users.containsKey(e.getKey()))
                .map(e -> m("pid", e.getKey(), "name", users.get(e.getKey()).name, "date", iso(e.getValue()))).toList();
        else if (at(r, "POST", "account", "blocks", "*")) {
            User u = other(r.s[2]);
            if (u == me) throw new Fail(400, "cannot block yourself");
            me.blocks.putIfAbsent(u.id, now());
        } else if (at(r, "POST", "account", "blocks", "*", "delete")) me.blocks.remove(r.s[2]);
        else throw new Fail(404, "no such route");
        return true;
    }

    void saveProfile(User me, JsonObject o) {
        if (o.has("name")) me.name = str(o, "name").isBlank() ? "Anonymous" : str(o, "name").trim();
        if (o.has("img")) {
            String img = str(o, "img");
            if (img.isEmpty() || img.equals("-1")) me.img = "";
            else if (ownImage(me, img)) me.img = img;
        }
        if (o.has("age") && o.get("age").getAsInt() >= 0 && o.get("age").getAsInt() <= 130) me.age = o.get("age").getAsInt();
        if (o.has("gender") && o.get("gender").getAsInt() >= 1 && o.get("gender").getAsInt() <= 3) me.gender = o.get("gender").getAsInt();
        if (o.has("interest")) me.interest = str(o, "interest");
        if (o.has("info")) me.info = str(o, "info");
        if (o.has("privacy") && o.get("privacy").getAsInt() >= 1 && o.get("privacy").getAsInt() <= 5) me.privacy = o.get("privacy").getAsInt();
        if (o.has("gender_privacy") && o.get("gender_privacy").getAsInt() >= 1 && o.get("gender_privacy").getAsInt() <= 3)
            me.genderPrivacy = o.get("gender_privacy").getAsInt();
        if (o.has("fields") && o.get("fields").isJsonArray()) {
            me.fields.clear();
            for (JsonElement e : o.getAsJsonArray("fields")) {
                String k = str(e.getAsJsonObject(), "k"), v = str(e.getAsJsonObject(), "v");
                if (!k.isEmpty() && !v.isEmpty() && !v.equals("N/A")) me.fields.put(k, v);
            }
        }
    }

    // ---- people

    Object people(Req r, User me) {
        if (at(r, "GET", "people")) return page(candidates(r, me), qi(r, "start", 0), 30).stream().map(u -> profile(u, me, r, false)).toList();
        if (at(r, "GET", "people", "match")) return candidates(r, me).stream().filter(u -> !me.swipes.containsKey(u.id)).limit(30)
                .map(u -> profile(u, me, r, false)).toList();
        if (at(r, "POST", "people", "match", "*")) {
            User u = other(r.s[2]);
            boolean like = "true".equals(q(r, "like", "")), mutual = like && Boolean.TRUE.equals(u.swipes.get(me.id));
            me.swipes.put(u.id, like);
            if (mutual) {
                alert(u, 7, me, "You and " + me.name + " like each other", 0, "Profile", "Profile=" + me.id);
                alert(me, 7, u, "You and " + u.name + " like each other", 0, "Profile", "Profile=" + u.id);
            }
            return mutual;
        }
        if (at(r, "GET", "people", "online")) return Arrays.stream(q(r, "ids", "").split(",")).map(id -> users.get(id.trim()))
                .filter(u -> u != null).map(u -> m("DeviceProfileID", u.id, "IsOnline", !u.deactivated && now() - u.last <= HOUR)).toList();
        User u = r.s.length > 1 ? other(r.s[1]) : null;
        if (at(r, "GET", "people", "*")) {
            if (u != me && alerts.stream().noneMatch(a -> a.to.equals(u.id) && a.type == 8 && a.isNew && me.id.equals(a.actor)))
                alert(u, 8, me, me.name + " viewed your profile", 0, "Profile", "Profile=" + me.id);
            return profile(u, me, r, true);
        }
        if (at(r, "GET", "people", "*", "name")) return u.name;
        if (at(r, "GET", "people", "*", "livestream")) return postList(r, me, roots(me).filter(p -> p.author.equals(u.id)));
        if (at(r, "POST", "people", "*", "report")) return report(me, "user", u.id, qi(r, "type", 0), r.body);
        if (at(r, "POST", "people", "*", "gifts", "*")) {
            int gid = Integer.parseInt(r.s[3]);
            Object[] g = Arrays.stream(GIFTS).filter(x -> (int) x[0] == gid).findFirst().orElseThrow(() -> new Fail(404, "no such gift"));
            int cost = (int) g[3];
            boolean ok = u != me && me.available >= cost;
            if (ok) {
                me.available -= cost;
                u.lifetime += cost;
                ReceivedGift rg = new ReceivedGift();
                rg.id = gid;
                rg.name = (String) g[1];
                rg.img = (int) g[4];
                rg.giverId = me.id;
                rg.giverName = me.name;
                rg.date = now();
                u.gifts.add(0, rg);
                alert(u, 1, me, me.name + " sent you a gift: " + g[1], gid, "Profile", "Profile=" + me.id);
            }
            return m("success", ok, "updatedPoints", points(me));
        }
        if (at(r, "POST", "people", "*", "points")) {
            int amount = qi(r, "amount", 0);
            boolean ok = u != me && amount > 0 && me.available >= amount;
            if (ok) {
                me.available -= amount;
                u.available += amount;
                u.lifetime += amount;
                alert(u, 2, me, me.name + " sent you " + amount + " points", amount, "Profile", "Profile=" + me.id);
            }
            return m("success", ok, "updatedPoints", points(me));
        }
        throw new Fail(404, "no such route");
    }

    List<User> candidates(Req r, User me) {
        int g = qi(r, "gender", 0), min = qi(r, "minAge", 0), max = qi(r, "maxAge", 0), lastOnline = qi(r, "lastOnline", 0);
        boolean photos = "true".equals(q(r, "photos", "")), named = "true".equals(q(r, "named", ""));
        String name = q(r, "q", "").trim().toLowerCase(Locale.ROOT);
        return users.values().stream().filter(u -> u != me && visible(me, u) && (g == 0 || u.gender == g + 1)
                        && u.age >= min && (max <= 0 || u.age <= max) && (!photos || u.img.length() >= 4)
                        && (!named || !(u.name.isEmpty() || u.name.equals("Anonymous")))
                        && (name.isEmpty() || u.name.toLowerCase(Locale.ROOT).contains(name))
                        && (lastOnline <= 0 || now() - u.last <= lastOnline * 60_000L))
                .sorted(Comparator.comparingDouble(u -> km(me.lat, me.lon, u.lat, u.lon))).toList();
    }

    // ---- conversations

    Object conversations(Req r, User me) {
        if (at(r, "GET", "conversations") || at(r, "GET", "conversations", "active")) return conversationList(r, me, r.s.length == 2);
        if (at(r, "GET", "conversations", "voice")) return slot(r, me, "media", "wav");
        if (at(r, "GET", "conversations", "video")) {
            String ext = q(r, "ext", "mp4").toLowerCase(Locale.ROOT);
            if (!ext.matches("[a-z0-9]{1,5}")) throw new Fail(400, "bad extension");
            return slot(r, me, "media", ext);
        }
        if (r.s.length < 2) throw new Fail(404, "no such route");
        if (at(r, "POST", "conversations", "*", "delete")) {
            User u = users.get(r.s[1]);
            if (u == null) throw new Fail(404, "no such profile");
            long max = 0;
            for (Msg x : between(me, u)) {
                max = x.id;
                if (x.to.equals(me.id)) x.read = true;
            }
            me.hidden.put(u.id, max);
            sockets.send(me.id, m("IsUpdatedUnreadMessageCount", true, "UnreadMessages", unread(me)));
            return true;
        }
        User u = other(r.s[1]);
        if (at(r, "GET", "conversations", "*")) return messages(r, me, u);
        if (at(r, "GET", "conversations", "*", "status")) return m("AllowedToMessage", allowed(me, u), "ConversationID", u.id);
        if (at(r, "GET", "conversations", "*", "receipt")) {
            Msg last = null;
            for (Msg x : between(me, u)) if (x.from.equals(me.id)) last = x;
            return last != null && last.read ? 1 : 0;
        }
        if (at(r, "POST", "conversations", "*")) {
            if (!allowed(me, u)) throw new Fail(400, "not allowed to message this profile");
            if (r.body.isBlank()) throw new Fail(400, "empty message");
            return message(send(me, u, r.body), me, r);
        }
        if (at(r, "POST", "conversations", "*", "typing")) {
            if (allowed(me, u)) push(u, m("IS-TYPING", me.id));
            return true;
        }
        throw new Fail(404, "no such route");
    }

    /** Stores the message and tells the recipient over the WebSocket and the push stand-in. */
    Msg send(User me, User u, String body) {
        Msg x = new Msg();
        x.id = ++msgSeq;
        x.from = me.id;
        x.to = u.id;
        x.body = body;
        x.date = now();
        msgs.add(x);
        int n = unread(u);
        sockets.send(u.id, m("IsNewMessage", true, "ConversationID", me.id, "IsUpdatedUnreadMessageCount", true, "UnreadMessages", n));
        push(u, m("title", me.name, "alert", preview(x.body), "sender", me.id, "imageId", me.img.isEmpty() ? "error" : me.img, "m", n));
        return x;
    }

    Object conversationList(Req r, User me, boolean active) {
        Map<String, List<Msg>> by = new LinkedHashMap<>();
        for (Msg x : msgs) {
            String p = x.from.equals(me.id) ? x.to : x.to.equals(me.id) ? x.from : null;
            if (p != null && x.id > me.hidden.getOrDefault(p, 0L)) by.computeIfAbsent(p, k -> new ArrayList<>()).add(x);
        }
        boolean unreadOnly = "true".equals(q(r, "unread", ""));
        List<Map<String, Object>> rows = new ArrayList<>();
        by.entrySet().stream().sorted(Comparator.comparingLong(e -> -e.getValue().get(e.getValue().size() - 1).id)).forEach(e -> {
            User u = users.get(e.getKey());
            List<Msg> l = e.getValue();
            Msg last = l.get(l.size() - 1);
            int n = (int) l.stream().filter(x -> x.to.equals(me.id) && !x.read).count();
            if (!visible(me, u) || active && now() - last.date > DAY || unreadOnly && n == 0) return;
            rows.add(m("id", u.id, "name", u.name, "img", u.img, "last", iso(last.date), "msg", display(last.body, r), "lastid", last.id,
                    "new", n, "total", l.size(), "gold", u.gold(), "staff", u.badges.contains(2)));
        });
        return page(rows, qi(r, "start", -1) - 1, qi(r, "count", 25));
    }

    Object messages(Req r, User me, User u) {
        List<Msg> l = between(me, u);
        if (r.q.containsKey("read")) {
            long upTo = Long.parseLong(q(r, "read", "0"));
            boolean changed = false;
            for (Msg x : l) if (x.to.equals(me.id) && !x.read && x.id <= upTo) changed = x.read = true;
            if (changed) {
                sockets.send(u.id, m("IsReadReceipt", true, "ConversationID", me.id));
                push(u, m("RECEIPT", me.id));
            }
            sockets.send(me.id, m("IsUpdatedUnreadMessageCount", true, "UnreadMessages", unread(me)));
            return true;
        }
        Stream<Msg> s = l.stream().sorted(Comparator.comparingLong(x -> -x.id));
        if (r.q.containsKey("start")) {
            long start = Long.parseLong(q(r, "start", "0"));
            s = s.filter(x -> x.id < start);
        } else {
            long last = Long.parseLong(q(r, "last", "-1"));
            if (last >= 0 && l.stream().noneMatch(x -> x.id > last)) return true;
            s = s.filter(x -> x.id > last);
        }
        return s.limit(qi(r, "count", 50)).map(x -> message(x, me, r)).toList();
    }

    List<Msg> between(User me, User u) {
        long hidden = me.hidden.getOrDefault(u.id, 0L);
        return msgs.stream().filter(x -> x.id > hidden && (x.from.equals(me.id) && x.to.equals(u.id) || x.from.equals(u.id) && x.to.equals(me.id))).toList();
    }

    Map<String, Object> message(Msg x, User me, Req r) {
        boolean in = x.to.equals(me.id);
        return m("id", in ? x.from : x.to, "msgid", x.id, "date", iso(x.date), "body", display(x.body, r), "unread", in && !x.read, "dir", in ? 0 : 1);
    }

    boolean allowed(User me, User u) {
        if (u == me || !visible(me, u)) return false;
        double miles = km(me.lat, me.lon, u.lat, u.lon) / MILE_KM, limit = new double[]{0, 0, 5, 250, 2500, 0}[u.privacy];
        if (limit > 0 && miles > limit || u.privacy == 5 && !me.favs.contains(u.id)) return false;
        return u.genderPrivacy < 2 || me.gender == u.genderPrivacy;
    }

    int unread(User u) {
        return (int) msgs.stream().filter(x -> x.to.equals(u.id) && !x.read && visible(u, users.get(x.from))).count();
    }

    /** The body as the chat view plays it: voice and video references become media URLs. */
    String display(String body, Req r) {
        for (String[] k : new String[][]{{"[VOICE-MSG]", "VOICE MESSAGE: ", "wav"}, {"[VIDEO-MSG]", "VIDEO MESSAGE: ", "mp4"}}) {
            if (!body.startsWith(k[0])) continue;
            String id = body.substring(k[0].length());
            Upload up = uploads.get(id);
            return k[1] + base(r) + "/api/media/" + id + "." + (up == null ? k[2] : up.ext);
        }
        return body;
    }

    static String preview(String body) {
        return body.startsWith("[PHOTO-MSG]") ? "[Picture Message]" : body.startsWith("[VOICE-MSG]") ? "[Voice Message]"
                : body.startsWith("[VIDEO-MSG]") ? "[Video Message]" : body;
    }

    // ---- live stream

    Object livestream(Req r, User me) {
        if (at(r, "GET", "livestream")) return stream(r, me);
        if (at(r, "POST", "livestream")) {
            String gid = "20".equals(q(r, "sourceId", "")) ? q(r, "recipientId", "") : "";
            Group g = gid.isEmpty() ? null : groups.get(gid);
            if (!gid.isEmpty() && g == null) throw new Fail(404, "no such group");
            String img = postImage(r, me);
            if (r.body.isBlank() && img.isEmpty()) throw new Fail(400, "empty post");
            Post p = makePost(me, r.body, img, null);
            if (g != null) {
                p.groupId = g.id;
                g.members.add(me.id);
                g.lastActivity = p.date;
            }
            return true;
        }
        // Translation only checks for a gold member and returns the posted text unchanged; no
        // translation service is called.
        if (at(r, "POST", "livestream", "translate")) {
            if (!me.gold()) throw new Fail(400, "translation is for gold members");
            return r.body;
        }
        if (r.s.length < 2) throw new Fail(404, "no such route");
        Post p = posts.get(Integer.parseInt(r.s[1]));
        if (p == null || p.deleted || posts.get(p.root).deleted || !visible(me, users.get(p.author))) throw new Fail(404, "no such post");
        if (at(r, "GET", "livestream", "*")) {
            p.watchers.replace(me.id, false);
            posts.get(p.root).watchers.replace(me.id, false);
            return post(p, me, r, p.parent != 0);
        }
        if (at(r, "GET", "livestream", "*", "comments")) {
            int last = qi(r, "last", -1);
            return kids(p, me).filter(k -> last <= 0 || k.id > last).sorted(Comparator.comparingInt(k -> -k.id))
                    .map(k -> post(k, me, r, true)).toList();
        }
        if (at(r, "POST", "livestream", "*", "comments")) return comment(r, me, p);
        if (at(r, "GET", "livestream", "*", "props")) return p.props.stream().map(users::get).filter(u -> visible(me, u))
                .map(u -> profile(u, me, r, false)).toList();
        if (at(r, "POST", "livestream", "*", "props")) {
            if (!p.props.add(me.id)) return 2;
            if (!p.author.equals(me.id)) alert(users.get(p.author), 5, me, me.name + " gave props to your post", p.id, "View", "Post=" + p.id);
            return 1;
        }
        if (at(r, "POST", "livestream", "*", "watch")) p.watchers.putIfAbsent(me.id, false);
        else if (at(r, "POST", "livestream", "*", "unwatch")) p.watchers.remove(me.id);
        else if (at(r, "POST", "livestream", "*", "report")) report(me, "post", Integer.toString(p.id), 0, r.body);
        else if (at(r, "POST", "livestream", "*", "delete")) {
            if (!p.author.equals(me.id) && !me.badges.contains(1) && !me.badges.contains(2)) throw new Fail(400, "not your post");
            p.deleted = true;
            return true;
        } else if (at(r, "POST", "livestream", "*", "feature")) {
            if (!p.featured) {
                if (me.available < 1) throw new Fail(400, "featuring costs 1 point");
                me.available--;
                p.featured = true;
            }
            return true;
        } else throw new Fail(404, "no such route");
        return post(p, me, r, p.parent != 0);
    }

    Object stream(Req r, User me) {
        String view = q(r, "view", "recent"), qs = q(r, "q", "").trim().toLowerCase(Locale.ROOT);
        double max = Double.parseDouble(q(r, "distance", "0"));
        Stream<Post> s = roots(me);
        Comparator<Post> order = Comparator.comparingInt(p -> -p.id);
        switch (view) {
            case "following" -> s = s.filter(p -> me.favs.contains(p.author));
            case "hot" -> {
                s = s.filter(p -> p.groupId.isEmpty() && now() - p.date <= 2 * DAY);
                order = Comparator.<Post>comparingInt(p -> -(p.props.size() + commentCount(p))).thenComparing(order);
            }
            case "watched" -> {
                s = s.filter(p -> p.watchers.containsKey(me.id));
                order = Comparator.comparingLong(p -> -p.lc);
            }
            default -> s = s.filter(p -> p.groupId.isEmpty() && (max <= 0 || unit(r, km(me.lat, me.lon, p.lat, p.lon)) <= max)
                    && (me.pref.isEmpty() || me.pref.equals(p.lang)));
        }
        if (!qs.isEmpty()) s = s.filter(p -> matches(p.txt, qs));
        return postList(r, me, s.sorted(order));
    }

    static boolean matches(String txt, String q) {
        boolean tag = q.startsWith("#");
        String w = tag ? q.substring(1) : q;
        for (String t : txt.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}_#]+"))
            if (w.isEmpty() || (tag ? t.equals(q) : t.replace("#", "").equals(w))) return true;
        return false;
    }

    Stream<Post> roots(User me) {
        return posts.values().stream().filter(p -> p.parent == 0 && !p.deleted && visible(me, users.get(p.author)));
    }

    Object postList(Req r, User me, Stream<Post> s) {
        return page(s.toList(), qi(r, "start", 0), qi(r, "count", 25)).stream().map(p -> post(p, me, r, false)).toList();
    }

    Stream<Post> kids(Post p, User me) {
        return p.kids.stream().map(posts::get).filter(k -> !k.deleted && visible(me, users.get(k.author)));
    }

    int commentCount(Post p) {
        return (int) p.kids.stream().filter(k -> !posts.get(k).deleted).count();
    }

    String postImage(Req r, User me) {
        String id = q(r, "imageId", "-1");
        if (id.isEmpty() || id.equals("-1")) return "";
        if (!ownImage(me, id)) throw new Fail(400, "unknown image");
        return id;
    }

    Post makePost(User me, String txt, String img, Post parent) {
        Post p = new Post();
        p.id = postSeq++;
        p.author = me.id;
        p.txt = txt;
        p.img = img;
        p.lat = me.lat;
        p.lon = me.lon;
        p.lang = me.wlang;
        p.date = p.lc = now();
        p.root = p.id;
        if (parent != null) {
            p.parent = parent.id;
            p.root = parent.root;
            p.groupId = parent.groupId;
        }
        posts.put(p.id, p);
        return p;
    }

    Object comment(Req r, User me, Post parent) {
        Post root = posts.get(parent.root);
        if (parent.parent != 0 && parent.parent != root.id) throw new Fail(400, "replies to replies are not offered");
        String img = postImage(r, me);
        if (r.body.isBlank() && img.isEmpty()) throw new Fail(400, "empty comment");
        Post c = makePost(me, r.body, img, parent);
        parent.kids.add(c.id);
        Set<Post> touched = new LinkedHashSet<>(List.of(parent, root));
        root.watchers.putIfAbsent(me.id, false);
        Set<String> notify = new LinkedHashSet<>(List.of(root.author));
        for (Post x : touched) {
            x.lc = c.date;
            x.lcid = c.id;
            for (Map.Entry<String, Boolean> w : x.watchers.entrySet()) {
                notify.add(w.getKey());
                if (!w.getKey().equals(me.id)) w.setValue(true);
            }
        }
        String snippet = c.txt.length() > 60 ? c.txt.substring(0, 60) + "…" : c.txt;
        if (!root.author.equals(me.id)) alert(users.get(root.author), 9, me, me.name + " commented on your post", snippet, root.id, "View", "Post=" + root.id);
        if (parent != root && !parent.author.equals(me.id) && !parent.author.equals(root.author))
            alert(users.get(parent.author), 9, me, me.name + " replied to your comment", snippet, parent.id, "View", "Post=" + parent.id);
        // The writer's own screen reloads by itself; an echo would load the same reply twice at once.
        notify.remove(me.id);
        for (String id : notify) sockets.send(id, m("IsNewComment", true, "PostID", parent == root ? -1 : parent.id));
        return true;
    }

    Map<String, Object> post(Post p, User me, Req r, boolean withChildren) {
        User a = users.get(p.author);
        Group g = groups.get(p.groupId);
        return m("id", p.id, "parent", p.parent, "t", 0, "gp", p.props.contains(me.id), "pid", a.id, "name", a.name, "pImg", a.img,
                "cc", commentCount(p), "txt", p.txt, "img", p.img, "d", (float) unit(r, km(me.lat, me.lon, p.lat, p.lon)), "loc", p.loc,
                "featured", p.featured, "w", p.watchers.containsKey(me.id), "new", Boolean.TRUE.equals(p.watchers.get(me.id)),
                "gr", g == null ? "" : g.name, "grId", p.groupId, "ul", label(a), "lc", iso(p.lc), "lcid", p.lcid, "pc", p.props.size(),
                "date", iso(p.date), "children", withChildren ? kids(p, me).sorted(Comparator.comparingInt(k -> -k.id))
                        .map(k -> post(k, me, r, false)).toList() : List.of(), "comments", List.of(), "ur", rank(a));
    }

    // ---- groups

    Object groupRoutes(Req r, User me) {
        if (at(r, "GET", "groups")) {
            String qs = q(r, "q", "").trim().toLowerCase(Locale.ROOT);
            return groups.values().stream().filter(g -> qs.isEmpty() || (g.name + " " + g.keywords + " " + g.desc).toLowerCase(Locale.ROOT).contains(qs))
                    .sorted(Comparator.<Group>comparingDouble(g -> Math.round(km(me.lat, me.lon, g.lat, g.lon)))
                            .thenComparingLong(g -> -g.lastActivity)).map(g -> group(g, me, r)).toList();
        }
        if (at(r, "GET", "groups", "my")) return page(myGroups(me), qi(r, "start", 0), 25).stream().map(g -> group(g, me, r)).toList();
        if (at(r, "GET", "groups", "my", "status")) return m("Groups", myGroups(me).stream().map(g -> m("groupID", g.id, "img", "",
                "areNewPosts", roots(me).anyMatch(p -> p.groupId.equals(g.id) && !p.author.equals(me.id)
                        && p.date > me.groupViews.getOrDefault(g.id, 0L)), "name", g.name, "invite", false)).toList(), "InviteCount", 0);
        if (at(r, "GET", "groups", "*", "livestream")) {
            Group g = groups.get(r.s[1]);
            if (g == null) throw new Fail(404, "no such group");
            if (qi(r, "start", 0) == 0) me.groupViews.put(g.id, now());
            return postList(r, me, roots(me).filter(p -> p.groupId.equals(g.id)).sorted(Comparator.comparingInt(p -> -p.id)));
        }
        throw new Fail(404, "no such route");
    }

    List<Group> myGroups(User me) {
        return groups.values().stream().filter(g -> g.members.contains(me.id)).sorted(Comparator.comparingLong(g -> -g.lastActivity)).toList();
    }

    Map<String, Object> group(Group g, User me, Req r) {
        boolean member = g.members.contains(me.id);
        return m("Created", iso(g.created), "Membership", 0, "Category", m("name", g.category, "id", g.categoryId, "children", List.of()),
                "Distance", (int) Math.round(unit(r, km(me.lat, me.lon, g.lat, g.lon))), "Description", g.desc, "GroupID", g.id,
                "Visibility", "y", "Keywords", g.keywords, "MemberCount", g.members.size(), "Name", g.name, "OwnerID", "",
                "GroupPhotoID", "", "OwnerName", "", "LastActivity", iso(g.lastActivity), "HasLiveStream", true, "IsMember", member,
                "Location", m("lat", g.lat, "long", g.lon), "OwnerDisplayImageId", "", "isMember", member);
    }

    // ---- alerts

    void alert(User to, int type, User actor, String txt, int param, String button, String destination) {
        alert(to, type, actor, txt, "", param, button, destination);
    }

    void alert(User to, int type, User actor, String txt, String details, int param, String button, String destination) {
        Alert a = new Alert();
        a.id = ++alertSeq;
        a.to = to.id;
        a.type = type;
        a.actor = actor == null ? null : actor.id;
        a.txt = txt;
        a.details = details;
        a.param = param;
        a.btnText = button;
        a.btnDest = destination;
        a.date = now();
        alerts.add(a);
        push(to, m("title", "Nearby", "alert", txt));
    }

    Object systemMessages(Req r, User me) {
        int t1 = qi(r, "type1", -1), t2 = qi(r, "type2", -1), last = qi(r, "last", -1);
        List<Alert> l = alerts.stream().filter(a -> a.to.equals(me.id) && (t1 == -1 && t2 == -1 || a.type == t1 || t2 != -1 && a.type == t2)
                && (last <= 0 || a.id < last)).sorted(Comparator.comparingInt(a -> -a.id)).limit(20).toList();
        List<Map<String, Object>> out = l.stream().map(a -> {
            User u = a.actor == null ? null : users.get(a.actor);
            return m("img", u != null && u.img.length() >= 4 ? base(r) + "/api/images/" + u.img + "?size=120" : "", "txt", a.txt,
                    "date", iso(a.date), "details", a.details, "param", a.param, "type", a.type, "id", a.id, "new", a.isNew,
                    "btn-primary", m("text", a.btnText, "destination", a.btnDest));
        }).toList();
        if ("true".equals(q(r, "latest", ""))) l.forEach(a -> a.isNew = false);
        return out;
    }

    // ---- points, purchases, payments

    Map<String, Object> points(User u) {
        return m("AvailablePoints", u.available, "LifetimePoints", u.lifetime, "Ranking", rank(u));
    }

    int rank(User u) {
        return u.lifetime == 0 ? 0 : 1 + (int) users.values().stream().filter(x -> !x.deactivated && x.lifetime > u.lifetime).count();
    }

    /**
     * No store receipt is checked. Each call records a purchase and then always fails with 400:
     * rejected when another purchase already holds the same token, else left unpaid. Points are
     * never credited.
     */
    Object playPurchase(Req r, User me) {
        Purchase p = purchase(me, "google", q(r, "sku", ""));
        p.token = r.body.trim();
        p.points = p.sku.startsWith("points_") ? Integer.parseInt(p.sku.substring(7)) : 0;
        boolean used = purchases.stream().anyMatch(x -> x != p && p.token.equals(x.token));
        p.state = used ? "rejected: purchase token already used" : "unpaid: no store here to verify the receipt";
        throw new Fail(400, p.state);
    }

    Object paymentUrl(Req r, User me) {
        int points = qi(r, "points", 0);
        double amount = Double.parseDouble(q(r, "amount", "0"));
        if (points <= 0) throw new Fail(400, "no points asked for");
        Purchase p = purchase(me, "paypal", "");
        p.points = points;
        p.amount = amount;
        p.state = "unpaid";
        return base(r) + "/api/paypal/checkout/" + p.id;
    }

    Purchase purchase(User me, String kind, String sku) {
        Purchase p = new Purchase();
        p.id = rid(12);
        p.by = me.id;
        p.kind = kind;
        p.sku = sku;
        purchases.add(p);
        return p;
    }

    /**
     * The page only describes the order. No payment can happen, so the state stays as paymentUrl
     * set it, "unpaid".
     */
    Object checkout(String id) {
        Purchase p = purchases.stream().filter(x -> x.id.equals(id) && x.kind.equals("paypal")).findFirst()
                .orElseThrow(() -> new Fail(404, "no such order"));
        String html = "<html><body><h1>Order " + p.id + "</h1><p>" + p.points + " points for $" + String.format(Locale.US, "%.2f", p.amount)
                + ".</p><p>No payment provider is reachable from this server, so the order stays " + p.state + ".</p></body></html>";
        return raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- uploads, images, media, captcha

    Map<String, Object> slot(Req r, User me, String kind, String ext) {
        Upload up = new Upload();
        up.id = rid(12);
        up.owner = me.id;
        up.kind = kind;
        up.ext = ext;
        up.secret = rid(16);
        up.created = now();
        uploads.put(up.id, up);
        return m("id", up.id, "url", base(r) + "/api/uploads/" + up.id + "?k=" + up.secret);
    }

    Object upload(Req r) {
        Upload up = uploads.get(r.s[1]);
        if (up == null || !up.secret.equals(q(r, "k", "")) || now() - up.created > 30 * 60_000L) throw new Fail(404, "no such upload slot");
        // Azure Blob Storage lets Put Blob and Put Block List replace an existing blob. A slot
        // here takes data once, and any later write answers 409.
        if (up.data != null) throw new Fail(409, "already uploaded");
        String comp = q(r, "comp", "");
        if (comp.equals("block")) {
            // Block ids are kept as sent, with no check that they are Base64 of one length as
            // Azure requires. A repeated id replaces the block staged before it.
            up.blocks.put(q(r, "blockid", ""), r.raw);
            return raw(201, null, new byte[0]);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        if (comp.equals("blocklist")) {
            // Azure looks up each id in the committed list, the uncommitted list or either, by its
            // tag. Here all three tags look only among the blocks staged on this slot. As in
            // Azure, an unknown id fails with 400.
            Matcher mm = BLOCK_ID.matcher(r.body);
            while (mm.find()) {
                byte[] b = up.blocks.get(mm.group(1));
                if (b == null) throw new Fail(400, "unknown block " + mm.group(1));
                all.writeBytes(b);
            }
        } else all.writeBytes(r.raw);
        if (all.size() == 0) throw new Fail(400, "empty upload");
        up.data = all.toByteArray();
        up.blocks.clear();
        return raw(201, null, new byte[0]);
    }

    Object media(Req r) {
        String file = r.s[1];
        int dot = file.lastIndexOf('.');
        Upload up = uploads.get(dot < 0 ? file : file.substring(0, dot));
        if (up == null || !"media".equals(up.kind) || up.data == null) throw new Fail(404, "no such media");
        String type = switch (up.ext) {
            case "wav" -> "audio/wav";
            case "mp4" -> "video/mp4";
            case "3gp" -> "video/3gpp";
            case "webm" -> "video/webm";
            default -> "application/octet-stream";
        };
        byte[] d = up.data;
        int from = 0, to = d.length - 1;
        Matcher mr = RANGE.matcher(String.valueOf(r.h.getFirst("Range")));
        boolean partial = mr.matches() && !(mr.group(1).isEmpty() && mr.group(2).isEmpty());
        if (partial) {
            if (mr.group(1).isEmpty()) from = Math.max(0, d.length - Integer.parseInt(mr.group(2)));
            else {
                from = Integer.parseInt(mr.group(1));
                if (!mr.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(mr.group(2)));
            }
            // An unsatisfiable range gets a 416 whose plain-text body is the message, with no
            // Content-Range header. For example, a 10-byte file asked for bytes=20- gives from 20
            // and to 9.
            if (from > to) throw new Fail(416, "range not satisfiable");
        }
        Raw out = raw(partial ? 206 : 200, type, Arrays.copyOfRange(d, from, to + 1));
        out.headers.put("Accept-Ranges", "bytes");
        if (partial) out.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + d.length);
        return out;
    }

    static String sniff(byte[] d) {
        String head = new String(d, 0, Math.min(12, d.length), StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("GIF8") ? "image/gif"
                : head.startsWith("RIFF") && head.endsWith("WEBP") ? "image/webp" : head.startsWith("\u00ff\u00d8") ? "image/jpeg" : "application/octet-stream";
    }

    static byte[] png(String digits) {
        int sc = 8;
        BufferedImage im = new BufferedImage((digits.length() * 4 + 1) * sc, 7 * sc, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < im.getWidth(); x++) for (int y = 0; y < im.getHeight(); y++) {
            int col = x / sc - 1, row = y / sc - 1, i = col / 4;
            boolean ink = col >= 0 && i < digits.length() && col % 4 < 3 && row >= 0 && row < 5
                    && DIGITS[digits.charAt(i) - '0'].charAt(row * 3 + col % 4) == '1';
            im.setRGB(x, y, ink ? 0x202020 : 0xF4F4F4);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- shared helpers

    Map<String, Object> profile(User u, User viewer, Req r, boolean full) {
        return m("id", u.id, "name", u.name, "img", u.img, "age", u.age, "dis", (int) Math.round(unit(r, km(viewer.lat, viewer.lon, u.lat, u.lon))),
                "gender", u.gender, "interest", u.interest, "info", u.info, "device", "", "sections", 29, "rank", rank(u), "photos", u.photos,
                "badges", u.badges.stream().map(b -> m("id", b, "name", BADGES.getOrDefault(b, "Badge"), "desc", "", "date", iso(u.created), "img", b)).toList(),
                "gifts", u.gifts.stream().map(g -> m("id", g.id, "name", g.name, "img", g.img, "date", iso(g.date), "giver", g.giverName, "giverid", g.giverId)).toList(),
                "fields", u.fields.entrySet().stream().map(e -> m("k", e.getKey(), "v", e.getValue())).toList(), "last", iso(u.last),
                "fav", viewer.favs.contains(u.id), "favs", full ? following(u, viewer, r) : List.of(),
                "favdby", full ? users.values().stream().filter(x -> x.favs.contains(u.id) && visible(viewer, x)).map(x -> profile(x, viewer, r, false)).toList() : List.of(),
                "groups", groups.values().stream().filter(g -> g.members.contains(u.id)).map(g -> m("groupName", g.name, "groupID", g.id)).toList(),
                "l", u == viewer ? m("lat", u.lat, "long", u.lon) : m("lat", 0, "long", 0), "ul", label(u),
                "privacy", u.privacy, "gender_privacy", u.genderPrivacy);
    }

    List<Map<String, Object>> following(User u, User viewer, Req r) {
        return u.favs.stream().map(users::get).filter(x -> visible(viewer, x)).map(x -> profile(x, viewer, r, false)).toList();
    }

    static String label(User u) {
        return (u.badges.contains(1) ? "admin" : "") + (u.badges.contains(2) ? "staff" : "") + (u.gold() ? "gold" : "") + (u.badges.contains(25) ? "vip" : "");
    }

    static boolean visible(User me, User u) {
        return u != null && !u.deactivated && !me.blocks.containsKey(u.id) && !u.blocks.containsKey(me.id);
    }

    User other(String id) {
        User u = users.get(id);
        if (u == null || u.deactivated) throw new Fail(404, "no such profile");
        return u;
    }

    User byEmail(String email) {
        String e = email.trim().toLowerCase(Locale.ROOT);
        return e.isEmpty() ? null : users.values().stream().filter(u -> u.email.equals(e)).findFirst().orElse(null);
    }

    User newUser(String email, String password) {
        User u = new User();
        u.id = rid(22);
        u.email = email.trim().toLowerCase(Locale.ROOT);
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    String issue(User u) {
        String t = rid(32);
        tokens.put(t, u.id);
        return t;
    }

    boolean ownImage(User me, String id) {
        Upload up = uploads.get(id);
        return up != null && "image".equals(up.kind) && up.data != null && me.id.equals(up.owner);
    }

    Object report(User me, String kind, String target, int type, String text) {
        Report rep = new Report();
        rep.by = me.id;
        rep.kind = kind;
        rep.target = target;
        rep.type = type;
        rep.text = text;
        reports.add(rep);
        return true;
    }

    /**
     * Pushes go only into the user's list in pushes, with every value turned into a string. They
     * are kept only when that user has sent a push token, and nothing reaches a device.
     */
    void push(User u, Map<String, Object> data) {
        if (u.pushToken.isEmpty()) return;
        Map<String, String> d = new LinkedHashMap<>();
        data.forEach((k, v) -> d.put(k, String.valueOf(v)));
        pushes.computeIfAbsent(u.id, k -> new ArrayList<>()).add(d);
    }

    String badges(User me) {
        long w = posts.values().stream().filter(p -> !p.deleted && Boolean.TRUE.equals(p.watchers.get(me.id))).count();
        long s = alerts.stream().filter(a -> a.to.equals(me.id) && a.isNew).count();
        return "M" + unread(me) + "W" + w + "S" + s;
    }

    void setLocation(User u, Req r) {
        double lat = Double.parseDouble(q(r, "lat", "0")), lon = Double.parseDouble(q(r, "long", "0"));
        if (lat != 0 || lon != 0) {
            u.lat = lat;
            u.lon = lon;
        }
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double unit(Req r, double km) {
        return r.km ? km : km / MILE_KM;
    }

    static boolean at(Req r, String method, String... path) {
        if (!r.method.equals(method) || r.s.length != path.length) return false;
        for (int i = 0; i < path.length; i++) if (!path[i].equals("*") && !path[i].equals(r.s[i])) return false;
        return true;
    }

    static String q(Req r, String key, String def) {
        return r.q.getOrDefault(key, def);
    }

    static int qi(Req r, String key, int def) {
        String v = r.q.get(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    static int within(int v, int min, int max) {
        if (v < min || v > max) throw new Fail(400, "value out of range");
        return v;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static <T> List<T> page(List<T> l, int start, int count) {
        int from = Math.max(0, Math.min(start, l.size()));
        return l.subList(from, Math.min(l.size(), from + Math.max(0, count)));
    }

    static String base(Req r) {
        return "http://" + r.host;
    }

    static Raw raw(int code, String type, byte[] data) {
        return new Raw(code, type, data, new LinkedHashMap<>());
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    String rid(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(ALNUM.charAt(rnd.nextInt(ALNUM.length())));
        return sb.toString();
    }

    static List<Map<String, Object>> vals(String... names) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String n : names) l.add(m("id", l.size() + 1, "desc", n));
        return l;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> x = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) x.put((String) kv[i], kv[i + 1]);
        return x;
    }
}
