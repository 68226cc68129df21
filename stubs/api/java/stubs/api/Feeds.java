/*
 * Stand-in for the app's backend (stubs.api): builds the feeds of the local API server (home feed,
 * trending, unanswered, look search, tag and profile feeds) from the store's looks, tips and acts,
 * and pages them with the app's cursor (offset[min_date], offset[exclude_id][], offset[offset]).
 */
package stubs.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.api.ApiServer.Req;
import stubs.api.Store.Act;
import stubs.api.Store.Look;
import stubs.api.Store.Tip;
import stubs.api.Store.User;

final class Feeds {

    /** One feed item with its paging key (id, date) and, for merging, its group and part. */
    static final class Entry {
        final String id, date;
        final ObjectNode item;
        String group, mergedType, partKey;
        JsonNode part;

        Entry(String id, String date, ObjectNode item) {
            this.id = id;
            this.date = date;
            this.item = item;
        }
    }

    private Feeds() {
    }

    private static Entry entry(String id, String type, String date, JsonNode trigger) {
        return new Entry(id, date, Views.item(type, date, trigger));
    }

    private static Entry lookItem(Views v, String id, String type, String date, JsonNode trigger, Look l) {
        Entry e = entry(id, type, date, trigger);
        ((ObjectNode) e.item.get("payload")).set("look", v.look(l));
        return e;
    }

    private static Entry tipItem(Views v, String id, String type, String date, JsonNode trigger, Look l, Tip t) {
        Entry e = lookItem(v, id, type, date, trigger, l);
        ((ObjectNode) e.item.get("payload")).set("tip", v.tip(t));
        return e;
    }

    private static Entry garmentItem(Views v, String id, String date, JsonNode trigger, Look l, int code) {
        Entry e = lookItem(v, id, "FRIEND_ASK_GARMENT", date, trigger, l);
        ((ObjectNode) e.item.get("payload")).set("garment", v.garment(l, code));
        return e;
    }

    /** Marks an entry as mergeable with others of the same group into {@code mergedType}. */
    private static Entry merge(Entry e, String group, String mergedType, String partKey) {
        e.group = group;
        e.mergedType = mergedType;
        e.partKey = partKey;
        e.part = e.item.get("payload").get(partKey.equals("looks") ? "look" : partKey.equals("tips") ? "tip" : "garment");
        return e;
    }

    private static String day(String date) {
        return date == null || date.length() < 10 ? "" : date.substring(0, 10);
    }

    static Comparator<Entry> NEWEST_FIRST = Comparator.comparing((Entry e) -> Store.parseDate(e.date))
            .thenComparing(e -> e.id).reversed();

    // ---------------------------------------------------------------- feeds

    /** Home feed: what followed users, brands and tags did, sponsored tips, the email reminder and ads. */
    static List<Entry> home(Views v) {
        Store s = v.s;
        User me = v.me;
        List<Entry> out = new ArrayList<>();
        for (Look l : s.looks.values()) {
            User poster = s.user(l.poster);
            if (poster == null || poster == me) continue;
            if (poster.brand && me.follows.contains(poster.name)) {
                out.add(merge(lookItem(v, "look-" + l.id, "BRAND_ADD_PRODUCT", l.date, v.user(poster), l),
                        "brand:" + poster.name + ":" + day(l.date), "BRAND_ADD_PRODUCT_MERGED", "looks"));
                continue;
            }
            String tag = followedTag(me, l);
            if (tag != null) {
                out.add(merge(lookItem(v, "look-" + l.id, "TAG_GET_LOOK", l.date, v.tag(s.tags.get(tag)), l),
                        "taglook:" + tag + ":" + day(l.date), "TAG_GET_LOOK_MERGED", "looks"));
            }
        }
        for (Tip t : s.tips.values()) {
            Look l = s.looks.get(t.look);
            User poster = s.user(t.poster);
            if (l == null || poster == null || poster == me || !"ACTIVE".equals(t.status)) continue;
            if (t.replyTo != null) {
                if (me.follows.contains(poster.name)) {
                    out.add(merge(tipItem(v, "tip-" + t.id, "FRIEND_POST_COMMENT", t.date, v.user(poster), l, t),
                            "comment:" + poster.name + ":" + l.id, "FRIEND_POST_COMMENT_MERGED", "tips"));
                }
            } else if (t.sponsored) {
                out.add(tipItem(v, "tip-" + t.id, "SPONSORED_POST", t.date, v.user(poster), l, t));
            } else if (me.follows.contains(poster.name)) {
                out.add(merge(tipItem(v, "tip-" + t.id, "FRIEND_POST_LINK", t.date, v.user(poster), l, t),
                        "link:" + poster.name + ":" + l.id, "FRIEND_POST_LINK_MERGED", "tips"));
            } else if (followedTag(me, l) != null && !l.poster.equals(me.name)) {
                String tag = followedTag(me, l);
                out.add(merge(tipItem(v, "tip-" + t.id, "TAG_GET_LINK", t.date, v.tag(s.tags.get(tag)), l, t),
                        "taglink:" + tag + ":" + l.id, "TAG_GET_LINK_MERGED", "tips"));
            }
        }
        for (Act a : s.likes) {
            User u = s.user(a.user);
            Look l = s.looks.get(a.target);
            if (u == null || l == null || u == me || !me.follows.contains(u.name)) continue;
            out.add(merge(lookItem(v, "like-" + u.name + "-" + l.id, "FRIEND_LIKE_LOOK", a.date, v.user(u), l),
                    "like:" + u.name + ":" + day(a.date), "FRIEND_LIKE_LOOK_MERGED", "looks"));
        }
        for (Act a : s.wants) {
            User u = s.user(a.user);
            Look l = s.looks.get(a.target);
            if (u == null || l == null || u == me || !me.follows.contains(u.name)) continue;
            out.add(merge(garmentItem(v, "want-" + u.name + "-" + l.id + "-" + a.garment, a.date, v.user(u), l, a.garment),
                    "want:" + u.name + ":" + l.id, "FRIEND_ASK_GARMENT_MERGED", "garments"));
        }
        for (Act a : s.wishes) {
            User u = s.user(a.user);
            Tip t = s.tips.get(a.target);
            Look l = t == null ? null : s.looks.get(t.look);
            if (u == null || l == null || u == me || !me.follows.contains(u.name)) continue;
            out.add(merge(tipItem(v, "wish-" + u.name + "-" + t.id, "FRIEND_WISH_LINK", a.date, v.user(u), l, t),
                    "wish:" + u.name + ":" + l.id, "FRIEND_WISH_LINK_MERGED", "tips"));
        }
        out = merged(out);
        out.sort(NEWEST_FIRST);
        if (!me.emailConfirmed && me.email != null) {
            Entry e = entry("confirm-email", "CONFIRMATION_EMAIL", Store.formatDate(System.currentTimeMillis()), null);
            ((ObjectNode) e.item.get("payload")).set("user", v.user(me));
            out.add(0, e);
        }
        if (s.adsEvery > 0) {
            List<Entry> withAds = new ArrayList<>();
            int n = 0;
            for (Entry e : out) {
                withAds.add(e);
                if (++n % s.adsEvery == 0) {
                    String type = (n / s.adsEvery) % 2 == 1 ? "AUDIENCE_NETWORK_AD" : "ADMOB_AD";
                    withAds.add(entry(e.id + "-ad", type, e.date, null));
                }
            }
            out = withAds;
        }
        return out;
    }

    private static String followedTag(User me, Look l) {
        for (String t : l.tags) if (me.followsTags.contains(t)) return t;
        return null;
    }

    /** Groups of two or more mergeable entries become one *_MERGED entry (newest date and id). */
    private static List<Entry> merged(List<Entry> entries) {
        Map<String, List<Entry>> groups = new LinkedHashMap<>();
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) {
            if (e.group == null) {
                out.add(e);
                continue;
            }
            List<Entry> g = groups.get(e.group);
            if (g == null) groups.put(e.group, g = new ArrayList<>());
            g.add(e);
        }
        for (List<Entry> g : groups.values()) {
            if (g.size() == 1) {
                out.add(g.get(0));
                continue;
            }
            g.sort(NEWEST_FIRST);
            Entry first = g.get(0);
            Entry m = entry(first.id, first.mergedType, first.date, first.item.get("triggers").get(0));
            ObjectNode payload = (ObjectNode) m.item.get("payload");
            if (!first.partKey.equals("looks")) payload.set("look", first.item.get("payload").get("look"));
            ArrayNode parts = payload.putArray(first.partKey);
            for (Entry e : g) parts.add(e.part);
            out.add(m);
        }
        return out;
    }

    /** Trending: every look ranked by likes + 2 x wants + 3 x tips, newest first among equals. */
    static List<Entry> trending(Views v) {
        Store s = v.s;
        List<Look> looks = new ArrayList<>(s.looks.values());
        looks.sort(Comparator.comparing((Look l) -> -(Store.actors(s.likes, l.id, null).size()
                + 2 * Store.actors(s.wants, l.id, null).size() + 3 * s.tipsOf(l.id, null, false).size()))
                .thenComparing((Look l) -> Store.parseDate(l.date), Comparator.reverseOrder()));
        List<Entry> out = new ArrayList<>();
        for (Look l : looks) out.add(posted(v, l, "NEW_TRENDING_LOOK"));
        return out;
    }

    private static Entry posted(Views v, Look l, String type) {
        User poster = v.s.user(l.poster);
        return lookItem(v, "look-" + l.id, type, l.date, poster == null ? null : v.user(poster), l);
    }

    /** Unanswered requests: looks somebody wants but nobody has tipped yet, newest first. */
    static List<Entry> unanswered(Views v) {
        List<Entry> out = new ArrayList<>();
        for (Look l : v.s.looks.values()) {
            if (!Store.actors(v.s.wants, l.id, null).isEmpty() && v.s.tipsOf(l.id, null, false).isEmpty()) out.add(posted(v, l, "LOOK"));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** Looks whose description, tags, garments, poster or tips match the term, newest first. */
    static List<Entry> lookSearch(Views v, String term) {
        List<Entry> out = new ArrayList<>();
        if (term.isEmpty()) return out;
        for (Look l : v.s.looks.values()) {
            boolean hit = Handlers.has(l.description, term) || Handlers.has(l.poster, term);
            for (String t : l.tags) hit |= v.s.tags.containsKey(t) && Handlers.has(v.s.tags.get(t).name, term);
            for (int g : l.garments) hit |= g > 0 && g < Views.GARMENTS.length && Handlers.has(Views.GARMENTS[g], term);
            for (Tip t : v.s.tipsOf(l.id, null, false)) hit |= Handlers.has(t.brand, term) || Handlers.has(t.title, term) || Handlers.has(t.comment, term);
            if (hit) out.add(posted(v, l, "LOOK"));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    /** A tag's page: its looks, newest first. */
    static List<Entry> tag(Views v, Store.Tag t) {
        List<Entry> out = new ArrayList<>();
        for (Look l : v.lookList(t)) out.add(lookItem(v, "look-" + l.id, "TAG_GET_LOOK", l.date, v.tag(t), l));
        return out;
    }

    /** A user's page: the looks they posted. */
    static List<Entry> posted(Views v, User u) {
        List<Entry> out = new ArrayList<>();
        for (Look l : v.s.looks.values()) if (l.poster.equals(u.name)) out.add(posted(v, l, "LOOK"));
        out.sort(NEWEST_FIRST);
        return out;
    }

    static List<Entry> catalog(Views v, User u) {
        List<Entry> out = new ArrayList<>();
        for (Look l : v.s.looks.values()) {
            if (l.poster.equals(u.name)) out.add(lookItem(v, "look-" + l.id, "BRAND_ADD_PRODUCT", l.date, v.user(u), l));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    static List<Entry> likes(Views v, User u) {
        List<Entry> out = new ArrayList<>();
        for (Act a : v.s.likes) {
            Look l = v.s.looks.get(a.target);
            if (a.user.equals(u.name) && l != null) out.add(lookItem(v, "like-" + l.id, "FRIEND_LIKE_LOOK", a.date, v.user(u), l));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    static List<Entry> wants(Views v, User u) {
        List<Entry> out = new ArrayList<>();
        for (Act a : v.s.wants) {
            Look l = v.s.looks.get(a.target);
            if (a.user.equals(u.name) && l != null) out.add(garmentItem(v, "want-" + l.id + "-" + a.garment, a.date, v.user(u), l, a.garment));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    static List<Entry> wishlist(Views v, User u) {
        List<Entry> out = new ArrayList<>();
        for (Act a : v.s.wishes) {
            Tip t = v.s.tips.get(a.target);
            Look l = t == null ? null : v.s.looks.get(t.look);
            if (a.user.equals(u.name) && l != null) out.add(tipItem(v, "wish-" + t.id, "FRIEND_WISH_LINK", a.date, v.user(u), l, t));
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    static List<Entry> tips(Views v, User u) {
        List<Entry> out = new ArrayList<>();
        for (Tip t : v.s.tips.values()) {
            Look l = v.s.looks.get(t.look);
            if (t.poster.equals(u.name) && t.replyTo == null && l != null) {
                out.add(tipItem(v, "tip-" + t.id, "FRIEND_POST_LINK", t.date, v.user(u), l, t));
            }
        }
        out.sort(NEWEST_FIRST);
        return out;
    }

    // ---------------------------------------------------------------- paging

    /**
     * One page of a feed after the request's cursor. Dated feeds continue after offset[min_date]
     * (older items, and items of that date not in offset[exclude_id][]); ranked feeds, and dated
     * feeds without a min_date, skip offset[offset] items. The answer's offset is the next cursor.
     */
    static ObjectNode page(List<Entry> all, Req r, boolean ranked, int size) {
        String minDate = r.param("offset[min_date]");
        if (minDate != null) minDate = minDate.trim().replace(' ', '+'); // the app sends the date unencoded: '+' arrives as ' '
        List<String> exclude = r.params("offset[exclude_id][]");
        int skip = Math.max(0, r.intParam("offset[offset]", 0));
        List<Entry> rest = new ArrayList<>();
        if (!ranked && minDate != null && !minDate.isEmpty()) {
            long min = Store.parseDate(minDate);
            for (Entry e : all) {
                long d = Store.parseDate(e.date);
                if (d < min || (d == min && !exclude.contains(e.id))) rest.add(e);
            }
        } else {
            rest.addAll(all.subList(Math.min(skip, all.size()), all.size()));
        }
        List<Entry> page = rest.subList(0, Math.min(size, rest.size()));
        ObjectNode offset = Views.F.objectNode();
        String last = page.isEmpty() ? (minDate == null ? "" : minDate) : page.get(page.size() - 1).date;
        offset.put("min_date", last);
        ArrayNode ids = offset.putArray("exclude_id");
        if (!page.isEmpty() && last.equals(minDate)) for (String id : exclude) ids.add(id);
        for (Entry e : page) if (e.date.equals(last)) ids.add(e.id);
        if (page.isEmpty()) for (String id : exclude) ids.add(id);
        offset.put("offset", skip + page.size());
        return feed(page, offset);
    }

    /** One page by page number (tag feeds send page=N and no cursor). */
    static ObjectNode pageByNumber(List<Entry> all, int page, int size) {
        List<Entry> slice = Handlers.slice(all, page, size);
        ObjectNode offset = Views.F.objectNode();
        offset.put("min_date", slice.isEmpty() ? "" : slice.get(slice.size() - 1).date);
        offset.putArray("exclude_id");
        offset.put("offset", (page - 1) * size + slice.size());
        return feed(slice, offset);
    }

    private static ObjectNode feed(List<Entry> page, ObjectNode offset) {
        ObjectNode feed = Views.F.objectNode();
        ArrayNode list = feed.putArray("list");
        for (Entry e : page) list.add(e.item);
        feed.set("offset", offset);
        return feed;
    }
}
