// Stand-in of the app's web server (tests and local runs only): the records it keeps in memory.
package com.evrovan.nearbylive.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Model {
    private Model() {
    }

    public static class User {
        public String id, email = "", password = "", name = "Anonymous", img = "", interest = "", info = "";
        public String wlang = "en", pref = "", pushToken = "", external = "";
        public int age, gender = 1, privacy = 1, genderPrivacy = 1;
        public double lat, lon;
        public long created = System.currentTimeMillis(), last = created, available, lifetime, goldUntil;
        public boolean deactivated;
        public final List<String> photos = new ArrayList<>();
        public final List<Integer> badges = new ArrayList<>();
        public final List<ReceivedGift> gifts = new ArrayList<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Set<String> favs = new LinkedHashSet<>();
        public final Map<String, Long> blocks = new LinkedHashMap<>();
        public final Map<String, Boolean> swipes = new HashMap<>();
        /** Conversation partner -> the newest message id hidden by a delete. */
        public final Map<String, Long> hidden = new HashMap<>();
        public final Map<String, Long> groupViews = new HashMap<>();

        public boolean gold() {
            return goldUntil > System.currentTimeMillis();
        }
    }

    public static class ReceivedGift {
        public int id, img;
        public String name, giverId, giverName;
        public long date;
    }

    public static class Post {
        public int id, parent, root, lcid;
        public String author, txt, img, loc = "", lang, groupId = "";
        public double lat, lon;
        public long date, lc;
        public boolean featured, deleted;
        public final List<Integer> kids = new ArrayList<>();
        public final Set<String> props = new LinkedHashSet<>();
        /** Watcher -> has unread comments. */
        public final Map<String, Boolean> watchers = new LinkedHashMap<>();
    }

    public static class Msg {
        public long id, date;
        public String from, to, body;
        public boolean read;
    }

    public static class Alert {
        public int id, type, param;
        public String to, actor, txt, details, btnText, btnDest;
        public long date;
        public boolean isNew = true;
    }

    public static class Group {
        public String id, name, desc, keywords, category;
        public int categoryId;
        public double lat, lon;
        public long created, lastActivity;
        public final Set<String> members = new LinkedHashSet<>();
    }

    public static class Upload {
        public String id, owner, kind, ext, secret;
        public byte[] data;
        public long created;
        public final Map<String, byte[]> blocks = new HashMap<>();
    }

    public static class Report {
        public String by, kind, target, text;
        public int type;
    }

    public static class Purchase {
        public String id, by, kind, sku, token, state;
        public int points;
        public double amount;
    }
}
