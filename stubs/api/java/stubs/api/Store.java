/*
 * Stand-in for the app's backend (stubs.api): the in-memory store of the local API server. It starts
 * from stubs/api/resources/seed.json and every call of the server reads or changes it.
 */
package stubs.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/** Users, tags, looks, tips and the acts between them; all access goes through the server's lock. */
final class Store {

    static final class User {
        String name, email, password, facebook, image, city, country, countryCode, description, website;
        String birthdate, sex = "U", trackingId, emailToken;
        int age;
        boolean brand, confirmed, emailConfirmed, passwordSet;
        final Set<String> follows = new LinkedHashSet<>();     // user names
        final Set<String> followsTags = new LinkedHashSet<>(); // tag ids
        final Map<String, Boolean> settings = new LinkedHashMap<>();
        final List<String> instagram = new ArrayList<>(), tumblr = new ArrayList<>(); // linked media
        final Set<String> devices = new LinkedHashSet<>();
        boolean instagramLinked, tumblrLinked;
    }

    static final class Tag {
        String id, name, image;
        int category;
    }

    static final class Category {
        int id;
        String name, image;
    }

    static final class Look {
        String id, poster, image, description, date;
        final List<Integer> garments = new ArrayList<>();
        final List<String> tags = new ArrayList<>(); // tag ids
        boolean merged;       // the last upload was merged into this look (merge action done)
        Look split;           // the look the merged upload would have made, created on unmerge
    }

    static final class Tip {
        String id, look, poster, comment, date, status = "ACTIVE", replyTo;
        int garment;
        String url, image, brand, shop, title, currency;
        double price;
        boolean hasLink, sponsored, frameDisabled;
    }

    /** A dated act of a user on a look or a tip: like (look), thank (tip), wish (tip), want (look+garment). */
    static final class Act {
        String user, target, comment, date;
        int garment;
    }

    static final class Note {
        String id, user, trigger, targetType, target, date, message, link;
        int type;
        boolean read;
    }

    static final class Feature {
        String kind, key, text; // kind: tag, user, category
        final List<String> looks = new ArrayList<>();
        boolean sponsored;
    }

    static final class Section {
        String name, date;
        final List<Feature> features = new ArrayList<>();
    }

    static final class Upload {
        String id, contentType, hash;
        byte[] bytes;
        String owner;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<String, Look> looks = new LinkedHashMap<>();
    final Map<String, Tip> tips = new LinkedHashMap<>();
    final List<Act> likes = new ArrayList<>(), thanks = new ArrayList<>(), wishes = new ArrayList<>(), wants = new ArrayList<>();
    final Map<String, Set<String>> followersOfTag = new HashMap<>();
    final List<Note> notes = new ArrayList<>();
    final List<Section> editorial = new ArrayList<>();
    final List<Feature> inspiration = new ArrayList<>(), topCategories = new ArrayList<>();
    final List<String> popular = new ArrayList<>();
    final List<String> reports = new ArrayList<>();
    final Map<String, String> sessions = new HashMap<>(); // app token -> user name
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    int adsEvery; // an ad item after every N home feed items (0 = none)
    private int nextId = 1000;
    private long lastTime;
    private final SecureRandom random = new SecureRandom();

    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

    // ---------------------------------------------------------------- seed

    void load(InputStream in) throws IOException {
        JsonNode seed = new ObjectMapper().readTree(in);
        adsEvery = seed.path("adsEvery").asInt(0);
        for (JsonNode n : seed.path("categories")) {
            Category c = new Category();
            c.id = n.path("id").asInt();
            c.name = text(n, "name");
            c.image = text(n, "image");
            categories.put(c.id, c);
        }
        for (JsonNode n : seed.path("tags")) {
            Tag t = new Tag();
            t.id = text(n, "id");
            t.name = text(n, "name");
            t.image = text(n, "image");
            t.category = n.path("category").asInt();
            tags.put(t.id, t);
            followersOfTag.put(t.id, new LinkedHashSet<String>());
        }
        for (JsonNode n : seed.path("users")) {
            User u = new User();
            u.name = text(n, "name");
            u.email = text(n, "email");
            u.password = text(n, "password");
            u.passwordSet = u.password != null;
            u.facebook = text(n, "facebook");
            u.image = text(n, "image");
            u.city = text(n, "city");
            u.country = text(n, "country");
            u.countryCode = text(n, "countryCode");
            u.description = text(n, "description");
            u.website = text(n, "website");
            u.birthdate = text(n, "birthdate");
            u.age = n.path("age").asInt();
            if (n.hasNonNull("sex")) u.sex = text(n, "sex");
            u.brand = n.path("brand").asBoolean();
            u.confirmed = n.path("confirmed").asBoolean();
            u.emailConfirmed = n.path("emailConfirmed").asBoolean();
            u.emailToken = text(n, "emailToken");
            u.trackingId = "trk-" + u.name;
            for (JsonNode f : n.path("follows")) u.follows.add(f.asText());
            for (JsonNode f : n.path("followsTags")) followTag(u, tagByName(f.asText()).id, true);
            for (JsonNode f : n.path("instagram")) u.instagram.add(f.asText());
            for (JsonNode f : n.path("tumblr")) u.tumblr.add(f.asText());
            u.instagramLinked = !u.instagram.isEmpty();
            u.tumblrLinked = !u.tumblr.isEmpty();
            users.put(u.name, u);
            if (n.hasNonNull("token")) sessions.put(text(n, "token"), u.name);
        }
        for (JsonNode n : seed.path("looks")) {
            Look l = new Look();
            l.id = text(n, "id");
            l.poster = text(n, "poster");
            l.image = text(n, "image");
            l.description = text(n, "description");
            l.date = text(n, "date");
            for (JsonNode g : n.path("garments")) l.garments.add(g.asInt());
            for (JsonNode t : n.path("tags")) l.tags.add(tagByName(t.asText()).id);
            looks.put(l.id, l);
        }
        for (JsonNode n : seed.path("tips")) {
            Tip t = new Tip();
            t.id = text(n, "id");
            t.look = text(n, "look");
            t.poster = text(n, "poster");
            t.garment = n.path("garment").asInt();
            t.comment = text(n, "comment");
            t.date = text(n, "date");
            t.replyTo = text(n, "replyTo");
            t.hasLink = n.hasNonNull("image") || n.hasNonNull("url");
            t.url = text(n, "url");
            t.image = text(n, "image");
            t.brand = text(n, "brand");
            t.shop = text(n, "shop");
            t.title = text(n, "title");
            t.price = n.path("price").asDouble();
            t.currency = text(n, "currency");
            t.sponsored = n.path("sponsored").asBoolean();
            if (n.hasNonNull("status")) t.status = text(n, "status");
            tips.put(t.id, t);
        }
        readActs(seed.path("likes"), "look", likes);
        readActs(seed.path("thanks"), "tip", thanks);
        readActs(seed.path("wishes"), "tip", wishes);
        readActs(seed.path("wants"), "look", wants);
        for (JsonNode n : seed.path("notifications")) {
            Note o = new Note();
            o.id = newId();
            o.user = text(n, "user");
            o.type = n.path("type").asInt();
            o.trigger = text(n, "trigger");
            o.targetType = text(n, "targetType");
            o.target = text(n, "target");
            o.date = text(n, "date");
            o.read = n.path("read").asBoolean();
            o.message = text(n, "message");
            o.link = text(n, "link");
            notes.add(o);
        }
        for (JsonNode n : seed.path("editorial")) {
            Section s = new Section();
            s.name = text(n, "name");
            s.date = text(n, "date");
            for (JsonNode f : n.path("features")) s.features.add(feature(f));
            editorial.add(s);
        }
        for (JsonNode f : seed.path("explore").path("inspiration")) inspiration.add(feature(f));
        for (JsonNode f : seed.path("explore").path("top_categorie")) topCategories.add(feature(f));
        for (JsonNode p : seed.path("popular")) popular.add(p.asText());
    }

    private void readActs(JsonNode list, String targetField, List<Act> into) {
        for (JsonNode n : list) {
            Act a = new Act();
            a.user = text(n, "user");
            a.target = text(n, targetField);
            a.garment = n.path("garment").asInt();
            a.comment = text(n, "comment");
            a.date = text(n, "date");
            into.add(a);
        }
    }

    private Feature feature(JsonNode f) {
        Feature x = new Feature();
        for (String kind : new String[]{"tag", "user", "category"}) {
            if (f.hasNonNull(kind)) {
                x.kind = kind;
                x.key = kind.equals("tag") ? tagByName(f.get(kind).asText()).id : f.get(kind).asText();
            }
        }
        x.text = text(f, "text");
        x.sponsored = f.path("sponsored").asBoolean();
        for (JsonNode l : f.path("looks")) x.looks.add(l.asText());
        return x;
    }

    private static String text(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    // ---------------------------------------------------------------- ids, dates, tokens

    String newId() {
        return String.valueOf(++nextId);
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** The current time as the app writes dates (2016-05-01T10:00:00+00:00), strictly increasing. */
    String now() {
        long t = Math.max(System.currentTimeMillis() / 1000 * 1000, lastTime + 1000);
        lastTime = t;
        return formatDate(t);
    }

    static String formatDate(long time) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = f.format(new Date(time));
        return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }

    static long parseDate(String date) {
        if (date == null || date.length() < 6) return 0;
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            return f.parse(date.substring(0, date.length() - 3) + date.substring(date.length() - 2)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- lookups

    User user(String name) {
        return name == null ? null : users.get(name);
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User userByFacebook(String fbToken) {
        for (User u : users.values()) if (fbToken != null && fbToken.equals(u.facebook)) return u;
        return null;
    }

    User session(String token) {
        return token == null ? null : user(sessions.get(token));
    }

    Tag tagByName(String nameOrId) {
        if (nameOrId == null) return null;
        if (tags.containsKey(nameOrId)) return tags.get(nameOrId);
        for (Tag t : tags.values()) if (t.name.equalsIgnoreCase(nameOrId) || slug(t.name).equalsIgnoreCase(nameOrId)) return t;
        return null;
    }

    static String slug(String name) {
        return name.trim().replaceAll("\\s+", "-");
    }

    Set<String> tagFollowers(String tagId) {
        Set<String> s = followersOfTag.get(tagId);
        if (s == null) followersOfTag.put(tagId, s = new LinkedHashSet<>());
        return s;
    }

    List<Tip> tipsOf(String lookId, Integer garment, boolean replies) {
        List<Tip> out = new ArrayList<>();
        for (Tip t : tips.values()) {
            if (!t.look.equals(lookId) || (t.replyTo != null) != replies) continue;
            if (garment != null && t.garment != garment) continue;
            if (!"DELETED".equals(t.status)) out.add(t);
        }
        return out;
    }

    List<Tip> repliesTo(String tipId) {
        List<Tip> out = new ArrayList<>();
        for (Tip t : tips.values()) if (tipId.equals(t.replyTo)) out.add(t);
        return out;
    }

    static Act find(List<Act> acts, String user, String target, Integer garment) {
        for (Act a : acts) {
            if (a.user.equals(user) && a.target.equals(target) && (garment == null || a.garment == garment)) return a;
        }
        return null;
    }

    static List<String> actors(List<Act> acts, String target, Integer garment) {
        List<String> out = new ArrayList<>();
        for (Act a : acts) {
            if (a.target.equals(target) && (garment == null || a.garment == garment) && !out.contains(a.user)) out.add(a.user);
        }
        return out;
    }

    List<String> followers(String userName) {
        List<String> out = new ArrayList<>();
        for (User u : users.values()) if (u.follows.contains(userName)) out.add(u.name);
        return out;
    }

    /** Points: 10 per tip, 2 per thank received, 1 per like received on one's looks. */
    int points(User u) {
        int p = 0;
        for (Tip t : tips.values()) if (t.poster.equals(u.name) && t.replyTo == null) p += 10;
        for (Act a : thanks) if (tips.containsKey(a.target) && tips.get(a.target).poster.equals(u.name)) p += 2;
        for (Act a : likes) if (looks.containsKey(a.target) && looks.get(a.target).poster.equals(u.name)) p += 1;
        return p;
    }

    // ---------------------------------------------------------------- changes

    void followTag(User u, String tagId, boolean on) {
        if (on) {
            u.followsTags.add(tagId);
            tagFollowers(tagId).add(u.name);
        } else {
            u.followsTags.remove(tagId);
            tagFollowers(tagId).remove(u.name);
        }
    }

    /** Adds or removes an act; returns true when the state changed. */
    boolean setAct(List<Act> acts, String user, String target, int garment, boolean on, String comment) {
        Act a = find(acts, user, target, garment == 0 ? null : garment);
        if (on && a == null) {
            a = new Act();
            a.user = user;
            a.target = target;
            a.garment = garment;
            a.comment = comment;
            a.date = now();
            acts.add(a);
            return true;
        }
        if (!on && a != null) {
            acts.remove(a);
            return true;
        }
        return false;
    }

    /** Stores a notification for {@code to} unless the trigger is that user. */
    void notify(String to, int type, String trigger, String targetType, String target) {
        if (to == null || to.equals(trigger)) return;
        Note n = new Note();
        n.id = newId();
        n.user = to;
        n.type = type;
        n.trigger = trigger;
        n.targetType = targetType;
        n.target = target;
        n.date = now();
        notes.add(n);
    }

    /** Renames a user everywhere the name is used as a key. */
    void rename(User u, String to) {
        String from = u.name;
        Map<String, User> copy = new LinkedHashMap<>();
        for (Map.Entry<String, User> e : users.entrySet()) copy.put(e.getKey().equals(from) ? to : e.getKey(), e.getValue());
        users.clear();
        users.putAll(copy);
        u.name = to;
        for (User o : users.values()) if (o.follows.remove(from)) o.follows.add(to);
        for (Set<String> f : followersOfTag.values()) if (f.remove(from)) f.add(to);
        for (Look l : looks.values()) if (from.equals(l.poster)) l.poster = to;
        for (Tip t : tips.values()) if (from.equals(t.poster)) t.poster = to;
        for (List<Act> acts : java.util.Arrays.asList(likes, thanks, wishes, wants)) {
            for (Act a : acts) if (from.equals(a.user)) a.user = to;
        }
        for (Note n : notes) {
            if (from.equals(n.user)) n.user = to;
            if (from.equals(n.trigger)) n.trigger = to;
            if ("user".equals(n.targetType) && from.equals(n.target)) n.target = to;
        }
        for (Map.Entry<String, String> e : sessions.entrySet()) if (from.equals(e.getValue())) e.setValue(to);
        List<Feature> features = new ArrayList<>(inspiration);
        features.addAll(topCategories);
        for (Section s : editorial) features.addAll(s.features);
        for (Feature f : features) if ("user".equals(f.kind) && from.equals(f.key)) f.key = to;
    }

    int unread(String user) {
        int c = 0;
        for (Note n : notes) if (n.user.equals(user) && !n.read) c++;
        return c;
    }
}
