/*
 * Stand-in for the app's backend (stubs.api): renders the store's records as the JSON that the app's
 * model classes read (Look2, Tip2, NormalUser, TagInfo2, Account, Notification, FeedItem...).
 * Every URL in it points back at this server.
 */
package stubs.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/** JSON views of the store for one viewer ({@code me}, null when signed out). */
final class Views {

    /** Garment2.Type names by code (1 = SHOES ... 38 = HOME_ACCESSORY). */
    static final String[] GARMENTS = {"", "Shoes", "Jeans", "Pants", "Shorts", "Dress", "Skirt", "Bag", "Jacket",
            "T-shirt", "Shirt", "Blouse", "Sweater", "Sunglasses", "Belt", "Hat", "Scarf", "Jewels", "Swimwear",
            "Underwear", "Tank top", "Coat", "Nail polish", "Other", "Romper", "Jumpsuit", "Top", "Cardigan",
            "Pajamas", "Socks", "Tights", "Leggings", "Makeup", "Hair accessory", "Gloves", "Earphones",
            "Phone cover", "Nail accessory", "Home accessory"};
    /** Notification.NotificationType gcm strings, the keys of Account.notification. */
    static final String[] NOTIFICATION_KEYS = {"thanks_for_your_tip", "look_you_follow", "reply_to_your_tip",
            "like_your_look", "ask_garment_of_your_look", "new_follower", "company_newsletter", "marketing"};

    static final JsonNodeFactory F = JsonNodeFactory.instance;

    final Store s;
    final String root; // http://127.0.0.1:PORT
    final String api;  // root + "/v2"
    final Store.User me;
    final String token; // the viewer's app token (for the social-link callback URLs)

    Views(Store s, String root, Store.User me, String token) {
        this.s = s;
        this.root = root;
        this.api = root + "/v2";
        this.me = me;
        this.token = token;
    }

    static String enc(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    String img(String name) {
        return name == null ? null : root + "/img/" + name;
    }

    String userUrl(String name) {
        return api + "/user/" + enc(name);
    }

    String lookUrl(String id) {
        return api + "/look/" + id;
    }

    /** Tags are addressed by name, spaces written as '-' (some requests re-encode a URL's '%'). */
    String tagUrl(Store.Tag t) {
        return api + "/tag/" + enc(Store.slug(t.name));
    }

    String tipUrl(String id) {
        return api + "/tip/" + id;
    }

    String garmentUrl(String lookId, int code) {
        return lookUrl(lookId) + "/garment/" + code;
    }

    boolean isMe(String name) {
        return me != null && me.name.equals(name);
    }

    // ---------------------------------------------------------------- small pieces

    static ObjectNode action(String url, String urlDo, String urlUndo, int count, boolean done) {
        ObjectNode a = F.objectNode();
        a.put("objectType", "ACTION");
        a.put("url", url);
        a.put("urlDo", urlDo);
        a.put("urlUndo", urlUndo);
        a.put("count", count);
        a.put("done", done);
        return a;
    }

    static ObjectNode stat(int count, String url) {
        ObjectNode st = F.objectNode();
        st.put("count", count);
        st.put("url", url);
        return st;
    }

    static ObjectNode price(double value, String currency) {
        ObjectNode p = F.objectNode();
        p.put("objectType", "PRICE");
        p.put("value", (int) Math.round(value));
        p.put("currency", currency);
        p.put("formatted", formatPrice(value, currency));
        return p;
    }

    static String formatPrice(double value, String currency) {
        String amount = String.format(Locale.US, "%.2f", value);
        if ("USD".equals(currency)) return "$" + amount;
        if ("GBP".equals(currency)) return "\u00a3" + amount;
        if ("EUR".equals(currency)) return amount + " \u20ac";
        return amount + (currency == null ? "" : " " + currency);
    }

    ObjectNode images(String image) {
        ObjectNode i = F.objectNode();
        i.put("averageColor", "808080"); // the app prefixes the "#" itself
        i.set("200w", imgSource(image, 200));
        i.set("620w", imgSource(image, 620));
        i.set("original", imgSource(image, 960));
        return i;
    }

    private ObjectNode imgSource(String image, int width) {
        ObjectNode src = F.objectNode();
        src.put("url", img(image));
        src.put("width", width);
        src.put("height", width * 4 / 3);
        return src;
    }

    // ---------------------------------------------------------------- users

    ObjectNode user(Store.User u) {
        ObjectNode n = F.objectNode();
        n.put("objectType", u.brand ? "USER_BRAND" : "USER");
        String url = userUrl(u.name);
        n.put("url", url);
        n.put("name", u.name);
        n.put("imageUrl", img(u.image));
        n.put("city", u.city);
        n.put("country", u.country);
        n.put("countryCode", u.countryCode);
        n.put("description", u.description);
        n.put("website", u.website);
        n.put("age", u.age);
        n.put("sex", u.sex);
        if (u.brand) n.put("isConfirmed", u.confirmed);
        List<String> followers = s.followers(u.name);
        ObjectNode actions = n.putObject("actions");
        actions.set("follow", action(url + "/followers", url + "/follow", url + "/unfollow", followers.size(),
                me != null && me.follows.contains(u.name)));
        actions.set("shareWish", action(url + "/wishlist", url + "/wishlist", null, 0, false));
        ObjectNode stats = n.putObject("stats");
        stats.set("followers", stat(followers.size(), url + "/followers"));
        ObjectNode following = stats.putObject("following");
        following.set("user", stat(u.follows.size(), url + "/following/user"));
        following.set("tag", stat(u.followsTags.size(), url + "/following/tag"));
        stats.set("points", stat(s.points(u), null));
        int tipCount = 0, catalog = 0, wishTotal = 0;
        double wishPrice = 0;
        String currency = "USD";
        for (Store.Tip t : s.tips.values()) if (t.poster.equals(u.name) && t.replyTo == null) tipCount++;
        for (Store.Look l : s.looks.values()) if (l.poster.equals(u.name)) catalog++;
        for (Store.Act a : s.wishes) {
            if (a.user.equals(u.name) && s.tips.containsKey(a.target)) {
                wishTotal++;
                wishPrice += s.tips.get(a.target).price;
                if (s.tips.get(a.target).currency != null) currency = s.tips.get(a.target).currency;
            }
        }
        stats.set("tips", stat(tipCount, url + "/tips"));
        ObjectNode wish = stat(wishTotal, url + "/wishlist");
        wish.set("price", price(wishPrice, currency));
        stats.set("wish", wish);
        if (u.brand) stats.set("catalog", stat(catalog, url + "/catalog"));
        stats.set("wants", stat(countActs(s.wants, u.name), url + "/wants"));
        stats.set("likes", stat(countActs(s.likes, u.name), url + "/likes"));
        return n;
    }

    private static int countActs(List<Store.Act> acts, String user) {
        int c = 0;
        for (Store.Act a : acts) if (a.user.equals(user)) c++;
        return c;
    }

    ObjectNode account(Store.User u) {
        ObjectNode a = F.objectNode();
        a.put("objectType", "ACCOUNT");
        ObjectNode settings = a.putObject("notification");
        for (String key : NOTIFICATION_KEYS) {
            ObjectNode state = settings.putObject(key);
            state.put("mobile", setting(u, key));
            state.put("email", setting(u, key + "_email"));
        }
        a.put("unreadNotificationCount", s.unread(u.name));
        a.put("birthdate", u.birthdate);
        a.put("isPasswordSet", u.passwordSet);
        a.put("email", u.email);
        ObjectNode social = a.putObject("socialProvider");
        for (String p : new String[]{"pinterest", "instagram", "tumblr", "facebook", "twitter"}) {
            ObjectNode provider = social.putObject(p);
            boolean linked = p.equals("instagram") ? u.instagramLinked : p.equals("tumblr") ? u.tumblrLinked
                    : p.equals("facebook") && u.facebook != null;
            provider.put("linked", linked);
            provider.put("callback", api + "/social/" + p + "/connect?apptoken=" + token);
        }
        a.put("isEmailConfirmed", u.emailConfirmed);
        a.put("trackingId", u.trackingId);
        return a;
    }

    static boolean setting(Store.User u, String key) {
        Boolean b = u.settings.get(key);
        return b == null || b;
    }

    /** Signup / FacebookSignin user: LoggedInUser. */
    ObjectNode loggedIn(Store.User u) {
        ObjectNode n = F.objectNode();
        n.put("username", u.name);
        n.put("picture_url", img(u.image));
        return n;
    }

    ArrayNode users(List<String> names) {
        ArrayNode list = F.arrayNode();
        for (String name : names) if (s.user(name) != null) list.add(user(s.user(name)));
        return list;
    }

    // ---------------------------------------------------------------- tags and categories

    ObjectNode tag(Store.Tag t) {
        ObjectNode n = F.objectNode();
        n.put("objectType", "TAG");
        String url = tagUrl(t);
        n.put("id", t.id);
        n.put("name", t.name);
        n.put("url", url);
        n.put("imageUrl", img(t.image));
        n.put("category", t.category);
        n.put("relatedUrl", url + "/related");
        n.put("categoryUrl", api + "/category/" + t.category);
        int followers = s.tagFollowers(t.id).size();
        List<Store.Look> tagged = lookList(t);
        ObjectNode stats = n.putObject("stats");
        stats.set("followers", stat(followers, url + "/followers"));
        stats.set("looks", stat(tagged.size(), url));
        ObjectNode actions = n.putObject("actions");
        actions.set("follow", action(url + "/followers", url + "/follow", url + "/unfollow", followers,
                me != null && me.followsTags.contains(t.id)));
        ArrayNode pictures = n.putArray("latestLookPictures");
        for (int i = 0; i < tagged.size() && i < 4; i++) pictures.add(img(tagged.get(i).image));
        return n;
    }

    /** Looks carrying the tag, newest first. */
    List<Store.Look> lookList(Store.Tag t) {
        List<Store.Look> out = new java.util.ArrayList<>();
        for (Store.Look l : s.looks.values()) if (l.tags.contains(t.id)) out.add(l);
        out.sort((a, b) -> b.date.compareTo(a.date));
        return out;
    }

    ObjectNode category(Store.Category c) {
        ObjectNode n = F.objectNode();
        n.put("objectType", "TAG_CATEGORY");
        n.put("name", c.name);
        n.put("imageUrl", img(c.image));
        n.put("url", api + "/category/" + c.id);
        return n;
    }

    /** A FeatureItem / Trigger: a user, a tag or a category. */
    JsonNode featureItem(Store.Feature f) {
        switch (f.kind) {
            case "tag":
                return s.tags.containsKey(f.key) ? tag(s.tags.get(f.key)) : F.nullNode();
            case "user":
                return s.user(f.key) != null ? user(s.user(f.key)) : F.nullNode();
            default:
                Store.Category c = s.categories.get(Integer.valueOf(f.key));
                return c != null ? category(c) : F.nullNode();
        }
    }

    // ---------------------------------------------------------------- looks, garments, tips

    ObjectNode look(Store.Look l) {
        ObjectNode n = F.objectNode();
        String url = lookUrl(l.id);
        n.put("objectType", "LOOK");
        n.put("id", l.id);
        n.put("url", url);
        n.set("images", images(l.image));
        n.put("relatedUrl", url + "/related");
        n.put("tagUrl", url + "/tags");
        n.put("creationDate", l.date);
        n.put("description", l.description);
        List<String> likers = Store.actors(s.likes, l.id, null);
        List<String> wanters = Store.actors(s.wants, l.id, null);
        ObjectNode actions = n.putObject("actions");
        actions.set("like", action(url + "/likers", url + "/like", url + "/unlike", likers.size(), me != null && likers.contains(me.name)));
        actions.set("report", action(null, url + "/report", null, 0, false));
        actions.set("addGarment", action(null, url + "/addgarment", null, 0, false));
        actions.set("share", action(url, url, null, 0, false));
        actions.set("want", action(url + "/wanters", url + "/want", url + "/unwant", wanters.size(), me != null && wanters.contains(me.name)));
        actions.set("merge", action(null, null, url + "/unmerge", 0, l.merged));
        Store.User poster = s.user(l.poster);
        if (poster != null) n.set("poster", user(poster));
        ArrayNode garments = n.putArray("garments");
        for (int code : l.garments) garments.add(garment(l, code));
        List<Store.Tip> tips = s.tipsOf(l.id, null, false);
        ObjectNode top = n.putObject("top");
        ArrayNode topTips = top.putArray("tips");
        for (int i = 0; i < tips.size() && i < 3; i++) topTips.add(tip(tips.get(i)));
        top.set("wants", users(wanters));
        ObjectNode stats = n.putObject("stats");
        stats.set("wants", stat(wanters.size(), url + "/wanters"));
        stats.set("tips", stat(tips.size(), url + "/tips"));
        ArrayNode tagList = n.putArray("tags");
        for (String id : l.tags) if (s.tags.containsKey(id)) tagList.add(tag(s.tags.get(id)));
        return n;
    }

    ObjectNode garment(Store.Look l, int code) {
        ObjectNode g = F.objectNode();
        g.put("objectType", "GARMENT");
        g.put("type", code);
        g.put("name", code > 0 && code < GARMENTS.length ? GARMENTS[code] : "Other");
        String url = garmentUrl(l.id, code);
        List<String> wanters = Store.actors(s.wants, l.id, code);
        ObjectNode actions = g.putObject("actions");
        actions.set("want", action(url + "/wanters", url + "/want", url + "/unwant", wanters.size(), me != null && wanters.contains(me.name)));
        actions.set("tip", action(url + "/tips", api + "/tip/post", null, s.tipsOf(l.id, code, false).size(), false));
        return g;
    }

    ObjectNode tip(Store.Tip t) {
        ObjectNode n = F.objectNode();
        String url = tipUrl(t.id);
        n.put("objectType", t.replyTo == null ? "TIP" : "REPLY");
        n.put("id", t.id);
        n.put("status", t.status);
        n.put("garmentType", t.garment);
        n.put("comment", t.comment);
        n.put("creationDate", t.date);
        Store.User poster = s.user(t.poster);
        if (poster != null) n.set("poster", user(poster));
        List<String> thankers = Store.actors(s.thanks, t.id, null);
        ObjectNode actions = n.putObject("actions");
        actions.set("like", action(url + "/likers", url + "/like", url + "/unlike", thankers.size(), me != null && thankers.contains(me.name)));
        actions.set("reply", action(url + "/comments", api + "/tip/post", null, s.repliesTo(t.id).size(), false));
        actions.set("report", action(null, url + "/report", null, 0, false));
        if (t.hasLink) n.set("link", link(t));
        return n;
    }

    ObjectNode link(Store.Tip t) {
        ObjectNode n = F.objectNode();
        String page = t.url != null ? t.url : root + "/product/" + t.id;
        n.put("objectType", "LINK");
        n.put("url", page);
        n.put("imageUrl", t.image == null || t.image.startsWith("http") ? t.image : img(t.image));
        ObjectNode price = price(t.price, t.currency);
        if (t.price <= 0) price.remove("formatted"); // a price that is not known has no formatted text
        n.set("price", price);
        n.put("externalLinkUrl", page);
        List<String> wishers = Store.actors(s.wishes, t.id, null);
        String url = tipUrl(t.id);
        n.putObject("actions").set("wish", action(url + "/wishers", url + "/wish", url + "/unwish", wishers.size(),
                me != null && wishers.contains(me.name)));
        n.put("brand", t.brand);
        if (t.shop != null) n.putObject("shop").put("name", t.shop);
        n.put("isSponsored", t.sponsored);
        return n;
    }

    ObjectNode want(Store.Act a) {
        ObjectNode n = F.objectNode();
        n.put("objectType", "WANT");
        n.put("comment", a.comment);
        if (s.user(a.user) != null) n.set("user", user(s.user(a.user)));
        n.put("creationDate", a.date);
        return n;
    }

    // ---------------------------------------------------------------- notifications

    ObjectNode notification(Store.Note o) {
        ObjectNode n = F.objectNode();
        n.put("notification_type", o.type);
        n.put("read_status", o.read ? "read" : "unread");
        Store.User trigger = s.user(o.trigger);
        n.put("trigger_type", "user");
        if (trigger != null) {
            n.set("trigger_info", user(trigger));
            n.put("trigger_url", userUrl(trigger.name));
            n.put("trigger_picture_url", img(trigger.image));
        }
        n.put("target_type", o.targetType);
        String targetUrl = null, targetPicture = null;
        if ("look".equals(o.targetType) && s.looks.containsKey(o.target)) {
            targetUrl = lookUrl(o.target);
            targetPicture = img(s.looks.get(o.target).image);
        } else if ("user".equals(o.targetType) && s.user(o.target) != null) {
            targetUrl = userUrl(o.target);
            targetPicture = img(s.user(o.target).image);
        } else if ("tag".equals(o.targetType) && s.tagByName(o.target) != null) {
            targetUrl = tagUrl(s.tagByName(o.target));
            targetPicture = img(s.tagByName(o.target).image);
        } else if (o.link != null) {
            targetUrl = o.link.startsWith("/") ? root + o.link : o.link;
        }
        n.put("target_url", targetUrl);
        n.put("target_picture_url", targetPicture);
        n.put("date", o.date);
        n.put("link", o.link == null ? null : targetUrl);
        n.put("message", o.message);
        return n;
    }

    // ---------------------------------------------------------------- feed items

    static ObjectNode item(String type, String date, JsonNode trigger) {
        ObjectNode n = F.objectNode();
        n.put("type", type);
        n.put("date", date);
        ArrayNode triggers = n.putArray("triggers");
        if (trigger != null && !trigger.isNull()) triggers.add(trigger);
        n.putObject("payload");
        return n;
    }
}
