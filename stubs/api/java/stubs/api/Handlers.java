/*
 * Stand-in for the app's backend (stubs.api): the endpoint handlers of the local API server. Each one
 * reads and changes the in-memory Store and answers in the app's envelope {"data": ...} or
 * {"error": {"code": ..., "msg": ...}} (HTTP 200, so that the app's request classes read the error).
 */
package stubs.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import stubs.api.ApiServer.ApiException;
import stubs.api.ApiServer.Raw;
import stubs.api.ApiServer.Req;
import stubs.api.Store.Act;
import stubs.api.Store.Look;
import stubs.api.Store.Tip;
import stubs.api.Store.User;

final class Handlers {

    static final int FEED_PAGE = 10, LIST_PAGE = 20;
    static final int ERR_TOKEN = 401, ERR_INPUT = 400, ERR_LOGIN = 403, ERR_NOT_FOUND = 404, ERR_TAKEN = 409;
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.-]{3,30}");

    private final ApiServer server;

    Handlers(ApiServer server) {
        this.server = server;
    }

    // ---------------------------------------------------------------- envelope

    static ObjectNode ok(JsonNode data) {
        ObjectNode n = ApiServer.object();
        n.set("data", data);
        return n;
    }

    static ObjectNode error(int code, String msg) {
        ObjectNode n = ApiServer.object();
        ObjectNode e = n.putObject("error");
        e.put("code", code);
        e.put("msg", msg);
        return n;
    }

    static ApiException fail(int code, String msg) {
        return new ApiException(200, code, msg);
    }

    /** The signed-in user of the request (apptoken), or an error answer. */
    static User auth(Req r) {
        String token = r.param("apptoken");
        if (token == null || token.isEmpty() || "null".equals(token)) throw fail(ERR_TOKEN, "missing app token");
        User u = r.store.session(token);
        if (u == null) throw fail(ERR_TOKEN, "unknown or expired app token");
        return u;
    }

    static Views views(Req r, User me) {
        return new Views(r.store, r.root, me, r.param("apptoken"));
    }

    static Look look(Req r) {
        Look l = r.store.looks.get(r.path("id"));
        if (l == null) throw fail(ERR_NOT_FOUND, "no look " + r.path("id"));
        return l;
    }

    static Tip tip(Req r) {
        Tip t = r.store.tips.get(r.path("id"));
        if (t == null) throw fail(ERR_NOT_FOUND, "no tip " + r.path("id"));
        return t;
    }

    static User user(Req r) {
        User u = r.store.user(r.path("name"));
        if (u == null) throw fail(ERR_NOT_FOUND, "no user " + r.path("name"));
        return u;
    }

    static Store.Tag tag(Req r) {
        Store.Tag t = r.store.tagByName(r.path("name"));
        if (t == null) throw fail(ERR_NOT_FOUND, "no tag " + r.path("name"));
        return t;
    }

    static int page(Req r) {
        return Math.max(1, r.intParam("page", 1));
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static ObjectNode list(String key, Iterable<? extends JsonNode> items) {
        ObjectNode n = ApiServer.object();
        ArrayNode a = n.putArray(key);
        for (JsonNode i : items) a.add(i);
        return n;
    }

    // ---------------------------------------------------------------- routes

    void register() {
        ApiServer s = server;
        // sign-up, sign-in, session
        s.route("POST", "/v2/signup/classic", this::signUp);
        s.route("POST", "/v2/signup/classic/update", this::signUpUpdate);
        s.route("GET", "/v2/signup/tagsuggestion", this::tagSuggestion);
        s.route("POST", "/v2/signin/classic", this::signIn);
        s.route("GET", "/v2/signin/facebook", this::facebook);
        s.route("POST", "/v2/retrievepassword", this::retrievePassword);
        s.route("GET", "/v2/me", r -> {
            User me = auth(r);
            return ok(me(views(r, me), me));
        });
        s.route("POST", "/v2/me/send-email-validation", this::sendValidation);
        s.route("POST", "/v2/me/email-validation", this::validateEmail);
        s.route("POST", "/v2/me/device/register", this::registerDevice);
        s.route("DELETE", "/v2/me/device/register", this::signOut);
        s.route("POST", "/v2/me/profile", this::editProfile);
        s.route("POST", "/v2/me/password/change", this::changePassword);
        s.route("POST", "/v2/me/setting", this::settings);
        s.route("GET", "/v2/me/notification", this::notifications);
        s.route("GET", "/v2/me/media/{provider}", this::media);
        s.route("GET", "/v2/social/{provider}/connect", this::connect);
        // feeds and browsing
        s.route("GET", "/v2/me/feed", r -> feedAnswer(r, Feeds.home(views(r, auth(r))), false));
        s.route("GET", "/v2/trending", r -> feedAnswer(r, Feeds.trending(views(r, auth(r))), true));
        s.route("GET", "/v2/needanswer", r -> feedAnswer(r, Feeds.unanswered(views(r, auth(r))), false));
        s.route("GET", "/v2/search/look", r -> feedAnswer(r, Feeds.lookSearch(views(r, auth(r)), term(r)), false));
        s.route("GET", "/v2/editorial", this::editorial);
        s.route("GET", "/v2/explore", this::explore);
        s.route("GET", "/v2/category/{id}", this::category);
        // looks and garments
        s.route("POST", "/v2/look/upload", this::upload);
        s.route("POST", "/v2/look/create", this::createLook);
        s.route("GET", "/v2/look/{id}", r -> {
            User me = auth(r);
            return ok(views(r, me).look(look(r)));
        });
        s.route("GET", "/v2/look/{id}/related", this::related);
        s.route("GET", "/v2/look/{id}/tags", r -> {
            Views v = views(r, auth(r));
            List<JsonNode> tags = new ArrayList<>();
            for (String id : look(r).tags) tags.add(v.tag(r.store.tags.get(id)));
            return ok(category(tags.size(), tags));
        });
        s.route("POST", "/v2/look/{id}/like", r -> likeLook(r, true));
        s.route("POST", "/v2/look/{id}/unlike", r -> likeLook(r, false));
        s.route("GET", "/v2/look/{id}/likers", r -> userList(r, Store.actors(r.store.likes, look(r).id, null)));
        s.route("POST", "/v2/look/{id}/want", r -> wantLook(r, true, null));
        s.route("POST", "/v2/look/{id}/unwant", r -> wantLook(r, false, null));
        s.route("GET", "/v2/look/{id}/wanters", r -> wanters(r, null));
        s.route("GET", "/v2/look/{id}/tips", r -> tipList(r, null));
        s.route("POST", "/v2/look/{id}/report", r -> report(r, look(r).id, "look"));
        s.route("POST", "/v2/look/{id}/addgarment", this::addGarment);
        s.route("POST", "/v2/look/{id}/unmerge", this::unmerge);
        s.route("POST", "/v2/look/{id}/garment/{type}/want", r -> wantLook(r, true, garment(r)));
        s.route("POST", "/v2/look/{id}/garment/{type}/unwant", r -> wantLook(r, false, garment(r)));
        s.route("GET", "/v2/look/{id}/garment/{type}/wanters", r -> wanters(r, garment(r)));
        s.route("GET", "/v2/look/{id}/garment/{type}/tips", r -> tipList(r, garment(r)));
        // tips
        s.route("POST", "/v2/tip/post", this::postTip);
        s.route("GET", "/v2/tip/post/scrapeurl", this::scrape);
        s.route("GET", "/v2/tip/{id}", r -> ok(views(r, auth(r)).tip(tip(r))));
        s.route("POST", "/v2/tip/{id}/like", r -> thankTip(r, true));
        s.route("POST", "/v2/tip/{id}/unlike", r -> thankTip(r, false));
        s.route("POST", "/v2/tip/{id}/wish", r -> wishTip(r, true));
        s.route("POST", "/v2/tip/{id}/unwish", r -> wishTip(r, false));
        s.route("GET", "/v2/tip/{id}/likers", r -> userList(r, Store.actors(r.store.thanks, tip(r).id, null)));
        s.route("GET", "/v2/tip/{id}/wishers", r -> userList(r, Store.actors(r.store.wishes, tip(r).id, null)));
        s.route("GET", "/v2/tip/{id}/comments", this::comments);
        s.route("POST", "/v2/tip/{id}/report", r -> report(r, tip(r).look, "tip " + tip(r).id));
        // users
        s.route("GET", "/v2/user/{name}", r -> userContent(r, Feeds.posted(views(r, auth(r)), user(r))));
        s.route("GET", "/v2/user/{name}/likes", r -> userContent(r, Feeds.likes(views(r, auth(r)), user(r))));
        s.route("GET", "/v2/user/{name}/wants", r -> userContent(r, Feeds.wants(views(r, auth(r)), user(r))));
        s.route("GET", "/v2/user/{name}/wishlist", r -> userContent(r, Feeds.wishlist(views(r, auth(r)), user(r))));
        s.route("GET", "/v2/user/{name}/tips", r -> userContent(r, Feeds.tips(views(r, auth(r)), user(r))));
        s.route("GET", "/v2/user/{name}/catalog", r -> userContent(r, Feeds.catalog(views(r, auth(r)), user(r))));
        s.route("GET", "/v2/user/{name}/followers", r -> userList(r, r.store.followers(user(r).name)));
        s.route("GET", "/v2/user/{name}/following/user", r -> userList(r, new ArrayList<>(user(r).follows)));
        s.route("GET", "/v2/user/{name}/following/tag", this::followedTags);
        s.route("POST", "/v2/user/{name}/follow", r -> followUser(r, true));
        s.route("POST", "/v2/user/{name}/unfollow", r -> followUser(r, false));
        // tags
        s.route("GET", "/v2/tag/{name}", this::tagFeed);
        s.route("GET", "/v2/tag/{name}/followers", r -> userList(r, new ArrayList<>(r.store.tagFollowers(tag(r).id))));
        s.route("GET", "/v2/tag/{name}/related", this::relatedTags);
        s.route("POST", "/v2/tag/{name}/follow", r -> followTag(r, true));
        s.route("POST", "/v2/tag/{name}/unfollow", r -> followTag(r, false));
        // search
        s.route("GET", "/v2/search/popular", this::popular);
        s.route("GET", "/v2/search/full", this::mixedSearch);
        s.route("GET", "/v2/search/full/{type}", this::typedSearch);
        s.route("GET", "/v2/search/tag", this::tagAutocomplete);
        // pictures and pages served by the server itself
        s.route("GET", "/img/{name}", this::image);
        s.route("GET", "/img/upload/{id}", this::uploadedImage);
        s.route("GET", "/product/{id}", this::productPage);
    }

    // ---------------------------------------------------------------- account

    private Object signUp(Req r) {
        String email = r.param("email"), password = r.param("password");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) throw fail(ERR_INPUT, "invalid email address");
        if (password == null || password.length() < 6) throw fail(ERR_INPUT, "the password needs at least 6 characters");
        if (r.store.userByEmail(email.trim()) != null) throw fail(ERR_TAKEN, "this email address is already taken");
        User u = newUser(r.store, email.trim().substring(0, email.trim().indexOf('@')));
        u.email = email.trim();
        u.password = password;
        u.passwordSet = true;
        followTagList(r.store, u, r.param("tag_id_list"));
        return ok(signup(r, u, null));
    }

    private static User newUser(Store st, String wish) {
        String base = wish.replaceAll("[^A-Za-z0-9_.-]", "");
        if (base.length() < 3) base = (base + "user").substring(0, Math.max(4, base.length()));
        String name = base;
        for (int i = 2; st.user(name) != null; i++) name = base + i;
        User u = new User();
        u.name = name;
        u.image = "avatar3.png";
        u.trackingId = "trk-" + st.newId();
        u.emailToken = st.newToken();
        st.users.put(name, u);
        return u;
    }

    private static void followTagList(Store st, User u, String list) {
        if (list == null) return;
        for (String id : list.split(",")) {
            Store.Tag t = st.tagByName(id.trim());
            if (t != null) st.followTag(u, t.id, true);
        }
    }

    /** Signup / FacebookSignin data: a new session token and the user. */
    private static ObjectNode signup(Req r, User u, String status) {
        String token = r.store.newToken();
        r.store.sessions.put(token, u.name);
        ObjectNode n = ApiServer.object();
        n.put("application_token", token);
        if (status != null) n.put("status", status);
        n.set("user", new Views(r.store, r.root, u, token).loggedIn(u));
        return n;
    }

    private Object signIn(Req r) {
        User u = r.store.userByEmail(r.param("email") == null ? "" : r.param("email").trim());
        if (u == null || u.password == null || !u.password.equals(r.param("password"))) {
            throw fail(ERR_LOGIN, "wrong email or password");
        }
        return ok(signup(r, u, null));
    }

    private Object facebook(Req r) {
        String fb = r.param("fb_token");
        if (fb == null || fb.isEmpty() || "null".equals(fb)) throw fail(ERR_LOGIN, "missing Facebook token");
        User u = r.store.userByFacebook(fb);
        if (u != null) return ok(signup(r, u, "signin"));
        u = newUser(r.store, "fbuser");
        u.facebook = fb;
        u.emailConfirmed = true;
        followTagList(r.store, u, r.param("tag_id_list"));
        return ok(signup(r, u, "signup"));
    }

    private Object signUpUpdate(Req r) {
        User me = auth(r);
        String name = r.param("username");
        if (name != null) rename(r, me, name);
        ApiServer.Part avatar = r.files.get("avatar");
        if (avatar != null) me.image = "upload/" + storeUpload(r.store, me, avatar.bytes, avatar.contentType).id;
        ObjectNode n = ApiServer.object();
        n.put("application_token", r.param("apptoken"));
        n.set("user", views(r, me).loggedIn(me));
        return ok(n);
    }

    private static void rename(Req r, User me, String name) {
        name = name.trim();
        if (name.equals(me.name)) return;
        if (!USERNAME.matcher(name).matches()) throw fail(ERR_INPUT, "a username has 3 to 30 letters, digits, '.', '_' or '-'");
        User other = r.store.user(name);
        if (other != null) throw fail(ERR_TAKEN, "this username is already taken");
        r.store.rename(me, name);
    }

    private Object retrievePassword(Req r) {
        String email = r.param("email");
        User u = email == null ? null : r.store.userByEmail(email.trim());
        if (u == null) throw fail(ERR_NOT_FOUND, "no account with this email address");
        u.emailToken = r.store.newToken(); // the reset mail carries it
        ObjectNode n = ApiServer.object();
        n.put("email", u.email);
        return ok(n);
    }

    private Object sendValidation(Req r) {
        User me = auth(r);
        if (me.email == null) throw fail(ERR_INPUT, "this account has no email address");
        if (me.emailToken == null) me.emailToken = r.store.newToken();
        return ok(actionResult(views(r, me), me, null));
    }

    private Object validateEmail(Req r) {
        String email = r.param("email"), token = r.param("token");
        User u = email == null ? null : r.store.userByEmail(email.trim());
        if (u == null || token == null || !token.equals(u.emailToken)) throw fail(ERR_INPUT, "invalid or expired validation link");
        u.emailConfirmed = true;
        return ok(actionResult(views(r, u), u, null));
    }

    private Object registerDevice(Req r) {
        User me = auth(r);
        String id = r.param("id");
        if (id == null || id.isEmpty()) throw fail(ERR_INPUT, "missing device id");
        me.devices.add(r.param("type") + ":" + id);
        ObjectNode n = ApiServer.object();
        n.put("id", id);
        n.put("type", r.param("type"));
        return ok(n);
    }

    private Object signOut(Req r) {
        User me = auth(r);
        me.devices.clear();
        r.store.sessions.remove(r.param("apptoken"));
        ObjectNode n = ApiServer.object();
        n.put("username", me.name);
        return ok(n);
    }

    static ObjectNode me(Views v, User u) {
        ObjectNode n = ApiServer.object();
        n.set("user", v.user(u));
        n.set("account", v.account(u));
        return n;
    }

    private Object editProfile(Req r) {
        User me = auth(r);
        String email = r.param("email");
        if (email != null) {
            email = email.trim();
            if (!EMAIL.matcher(email).matches()) throw fail(ERR_INPUT, "invalid email address");
            User other = r.store.userByEmail(email);
            if (other != null && other != me) throw fail(ERR_TAKEN, "this email address is already taken");
            if (!email.equalsIgnoreCase(me.email)) {
                me.email = email;
                me.emailConfirmed = false;
                me.emailToken = r.store.newToken();
            }
        }
        if (r.param("username") != null) rename(r, me, r.param("username"));
        if (r.param("birthdate") != null) {
            me.birthdate = r.param("birthdate");
            me.age = age(me.birthdate);
        }
        if (r.param("country") != null) {
            me.countryCode = r.param("country");
            String name = new Locale("", me.countryCode).getDisplayCountry(Locale.US);
            me.country = name.isEmpty() ? me.countryCode : name;
        }
        if (r.param("sex") != null) me.sex = Arrays.asList("F", "M", "U").contains(r.param("sex").toUpperCase(Locale.US)) ? r.param("sex").toUpperCase(Locale.US) : "U";
        if (r.param("website") != null) me.website = r.param("website");
        if (r.param("description") != null) me.description = r.param("description");
        if (r.param("city") != null) me.city = r.param("city");
        ApiServer.Part avatar = r.files.get("avatar");
        if (avatar != null) me.image = "upload/" + storeUpload(r.store, me, avatar.bytes, avatar.contentType).id;
        return ok(me(views(r, me), me));
    }

    private static int age(String birthdate) {
        try {
            java.time.LocalDate born = java.time.LocalDate.parse(birthdate.substring(0, 10));
            return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private Object changePassword(Req r) {
        User me = auth(r);
        String old = r.param("old_password"), fresh = r.param("new_password");
        if (me.passwordSet && (old == null || !old.equals(me.password))) throw fail(-1, "wrong password");
        if (fresh == null || fresh.length() < 6) throw fail(-2, "the new password needs at least 6 characters");
        me.password = fresh;
        me.passwordSet = true;
        return ok(ApiServer.object());
    }

    private Object settings(Req r) {
        User me = auth(r);
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
            if (e.getKey().equals("apptoken") || e.getKey().equals("v") || e.getValue().isEmpty()) continue;
            String v = e.getValue().get(e.getValue().size() - 1).trim();
            me.settings.put(e.getKey(), v.equals("1") || v.equalsIgnoreCase("true"));
        }
        return ok(views(r, me).account(me));
    }

    private Object notifications(Req r) {
        User me = auth(r);
        Views v = views(r, me);
        List<Store.Note> mine = new ArrayList<>();
        for (Store.Note n : r.store.notes) if (n.user.equals(me.name)) mine.add(n);
        mine.sort(Comparator.comparing((Store.Note n) -> Store.parseDate(n.date)).reversed());
        List<JsonNode> items = new ArrayList<>();
        for (Store.Note n : slice(mine, page(r), LIST_PAGE)) {
            items.add(v.notification(n));
            n.read = true; // answered as it was, read from now on
        }
        return ok(list("list", items));
    }

    private Object media(Req r) {
        User me = auth(r);
        String provider = r.path("provider");
        boolean insta = provider.equals("instagram");
        if (!insta && !provider.equals("tumblr")) throw fail(ERR_NOT_FOUND, "no media source " + provider);
        if (!(insta ? me.instagramLinked : me.tumblrLinked)) throw fail(ERR_LOGIN, "your " + provider + " account is not linked");
        List<String> all = insta ? me.instagram : me.tumblr;
        int page = page(r), size = 6;
        Views v = views(r, me);
        ObjectNode n = ApiServer.object();
        n.put("total_count", all.size());
        ArrayNode posts = n.putArray("post_list");
        for (String picture : slice(all, page, size)) {
            ObjectNode p = posts.addObject();
            p.put("original", v.img(picture));
            p.put(insta ? "low_resolution" : "250w", v.img(picture));
        }
        n.put("next_page_url", page * size < all.size()
                ? v.api + "/me/media/" + provider + "?apptoken=" + r.param("apptoken") + "&v=12&page=" + (page + 1) : null);
        return ok(n);
    }

    /** The page a social-link web view opens: links the account, then goes to the app's callback URL. */
    private Object connect(Req r) {
        User me = auth(r);
        String provider = r.path("provider");
        if (provider.equals("instagram")) {
            me.instagramLinked = true;
            if (me.instagram.isEmpty()) me.instagram.addAll(Arrays.asList("look3.png", "look4.png", "look5.png"));
        } else if (provider.equals("tumblr")) {
            me.tumblrLinked = true;
            if (me.tumblr.isEmpty()) me.tumblr.addAll(Arrays.asList("look1.png", "look2.png"));
        } else {
            throw fail(ERR_NOT_FOUND, "cannot link " + provider);
        }
        String callback = "http://app.example/user/social/" + provider + "/callback?save=true"
                + (provider.equals("tumblr") ? "&oauth_token=" + r.store.newToken() : "");
        return new Raw(302, "text/plain", new byte[0], callback);
    }

    // ---------------------------------------------------------------- feeds and browsing

    static String term(Req r) {
        String t = r.param("term");
        return t == null ? "" : t.trim();
    }

    private Object feedAnswer(Req r, List<Feeds.Entry> all, boolean ranked) {
        return ok(container(Feeds.page(all, r, ranked, FEED_PAGE)));
    }

    static ObjectNode container(ObjectNode feed) {
        ObjectNode n = ApiServer.object();
        n.set("feed", feed);
        return n;
    }

    private Object userContent(Req r, List<Feeds.Entry> entries) {
        User me = auth(r);
        ObjectNode n = ApiServer.object();
        n.set("user", views(r, me).user(user(r)));
        n.set("feed", Feeds.page(entries, r, false, FEED_PAGE));
        return ok(n);
    }

    private Object tagFeed(Req r) {
        Views v = views(r, auth(r));
        Store.Tag t = tag(r);
        ObjectNode n = ApiServer.object();
        n.set("tag", v.tag(t));
        n.set("feed", Feeds.pageByNumber(Feeds.tag(v, t), page(r), FEED_PAGE));
        return ok(n);
    }

    private Object editorial(Req r) {
        Views v = views(r, auth(r));
        List<Store.Section> sections = new ArrayList<>(r.store.editorial);
        sections.sort(Comparator.comparing((Store.Section s) -> Store.parseDate(s.date)).reversed());
        List<JsonNode> out = new ArrayList<>();
        for (Store.Section s : slice(sections, page(r), 2)) {
            ObjectNode n = ApiServer.object();
            n.put("objectType", "EDITORIAL_SECTION");
            n.put("name", s.name);
            n.put("creationDate", s.date);
            ArrayNode features = n.putArray("features");
            for (Store.Feature f : s.features) {
                ObjectNode sub = features.addObject();
                sub.set("item", v.featureItem(f));
                ArrayNode looks = sub.putArray("looks");
                for (String id : f.looks) if (r.store.looks.containsKey(id)) looks.add(v.look(r.store.looks.get(id)));
                sub.put("text", f.text);
                sub.put("sponsored", f.sponsored);
            }
            out.add(n);
        }
        return ok(list("list", out));
    }

    private Object explore(Req r) {
        Views v = views(r, auth(r));
        ObjectNode n = ApiServer.object();
        ArrayNode inspiration = n.putArray("inspiration");
        for (Store.Feature f : r.store.inspiration) inspiration.add(v.featureItem(f));
        ArrayNode top = n.putArray("top_categorie");
        for (Store.Feature f : r.store.topCategories) top.add(v.featureItem(f));
        return ok(n);
    }

    static ObjectNode category(int count, List<JsonNode> tags) {
        ObjectNode n = list("list", tags);
        n.put("list_count", count);
        return n;
    }

    /** Tags of a category; order=popular (followers, the default), recent (newest look) or name. */
    private Object category(Req r) {
        Views v = views(r, auth(r));
        int id;
        try {
            id = Integer.parseInt(r.path("id"));
        } catch (NumberFormatException e) {
            throw fail(ERR_NOT_FOUND, "no category " + r.path("id"));
        }
        if (!r.store.categories.containsKey(id)) throw fail(ERR_NOT_FOUND, "no category " + id);
        List<Store.Tag> tags = new ArrayList<>();
        for (Store.Tag t : r.store.tags.values()) if (t.category == id) tags.add(t);
        sortTags(v, tags, r.param("order"));
        return ok(tagPage(v, tags, page(r)));
    }

    static void sortTags(Views v, List<Store.Tag> tags, String order) {
        if ("name".equals(order) || "alpha".equals(order)) {
            tags.sort(Comparator.comparing((Store.Tag t) -> t.name.toLowerCase(Locale.US)));
        } else if ("recent".equals(order) || "new".equals(order)) {
            tags.sort(Comparator.comparing((Store.Tag t) -> {
                List<Look> looks = v.lookList(t);
                return looks.isEmpty() ? "" : looks.get(0).date;
            }).reversed());
        } else {
            tags.sort(Comparator.comparing((Store.Tag t) -> -v.s.tagFollowers(t.id).size()).thenComparing(t -> t.name));
        }
    }

    static ObjectNode tagPage(Views v, List<Store.Tag> tags, int page) {
        List<JsonNode> out = new ArrayList<>();
        for (Store.Tag t : slice(tags, page, LIST_PAGE)) out.add(v.tag(t));
        return category(tags.size(), out);
    }

    private Object followedTags(Req r) {
        Views v = views(r, auth(r));
        List<Store.Tag> tags = new ArrayList<>();
        for (String id : user(r).followsTags) if (r.store.tags.containsKey(id)) tags.add(r.store.tags.get(id));
        return ok(tagPage(v, tags, page(r)));
    }

    private Object relatedTags(Req r) {
        Views v = views(r, auth(r));
        Store.Tag t = tag(r);
        List<Store.Tag> tags = new ArrayList<>();
        for (Store.Tag o : r.store.tags.values()) if (o.category == t.category && o != t) tags.add(o);
        sortTags(v, tags, null);
        return ok(tagPage(v, tags, page(r)));
    }

    /** Sign-up style picker: tags not chosen yet, those of the chosen tags' categories first. */
    private Object tagSuggestion(Req r) {
        Views v = views(r, null);
        List<String> chosen = new ArrayList<>();
        for (String id : (r.param("tag_id_list") == null ? "" : r.param("tag_id_list")).split(",")) {
            if (!id.trim().isEmpty()) chosen.add(id.trim());
        }
        List<Integer> categories = new ArrayList<>();
        for (String id : chosen) if (r.store.tags.containsKey(id)) categories.add(r.store.tags.get(id).category);
        List<Store.Tag> tags = new ArrayList<>();
        for (Store.Tag t : r.store.tags.values()) if (!chosen.contains(t.id)) tags.add(t);
        sortTags(v, tags, null);
        tags.sort(Comparator.comparing((Store.Tag t) -> categories.contains(t.category) ? 0 : 1));
        return ok(tagPage(v, tags, page(r)));
    }

    // ---------------------------------------------------------------- looks

    private Object related(Req r) {
        Views v = views(r, auth(r));
        Look l = look(r);
        List<Look> others = new ArrayList<>();
        for (Look o : r.store.looks.values()) if (o != l && score(l, o) > 0) others.add(o);
        others.sort(Comparator.comparing((Look o) -> -score(l, o)).thenComparing((Look o) -> o.date, Comparator.reverseOrder()));
        List<JsonNode> out = new ArrayList<>();
        for (Look o : slice(others, 1, 10)) out.add(v.look(o));
        ObjectNode n = list("list", out);
        n.put("list_count", out.size());
        return ok(n);
    }

    /** Likeness of two looks: 2 per shared tag, 1 per shared garment type. */
    private static int score(Look a, Look b) {
        int s = 0;
        for (String t : a.tags) if (b.tags.contains(t)) s += 2;
        for (int g : a.garments) if (b.garments.contains(g)) s += 1;
        return s;
    }

    static int garment(Req r) {
        try {
            int code = Integer.parseInt(r.path("type"));
            if (!look(r).garments.contains(code)) throw fail(ERR_NOT_FOUND, "no garment " + code + " on look " + look(r).id);
            return code;
        } catch (NumberFormatException e) {
            throw fail(ERR_NOT_FOUND, "no garment " + r.path("type"));
        }
    }

    private static ObjectNode actionResult(Views v, User me, ObjectNode achievements) {
        ObjectNode n = ApiServer.object();
        n.put("username", me.name);
        n.set("user", v.user(me));
        if (achievements == null) {
            achievements = ApiServer.object();
            achievements.putArray("list");
        }
        n.set("achievements", achievements);
        return n;
    }

    private Object likeLook(Req r, boolean on) {
        User me = auth(r);
        Look l = look(r);
        if (r.store.setAct(r.store.likes, me.name, l.id, 0, on, null) && on) r.store.notify(l.poster, 3, me.name, "look", l.id);
        Views v = views(r, me);
        ObjectNode n = actionResult(v, me, null);
        n.put("look_id", l.id);
        return ok(n);
    }

    /** want / unwant a look's garments: one garment (its own URL), garment_id_list (the wanted ones, the others no
     *  longer; empty = none), or all of them. */
    private Object wantLook(Req r, boolean on, Integer garment) {
        User me = auth(r);
        Look l = look(r);
        List<Integer> codes = new ArrayList<>();
        if (garment != null) {
            codes.add(garment);
        } else if (r.param("garment_id_list") != null) { // the want dialog's whole choice: exactly these garments
            for (String c : r.param("garment_id_list").split(",")) {
                if (c.trim().isEmpty()) continue;
                try {
                    int code = Integer.parseInt(c.trim());
                    if (code < 1 || code >= Views.GARMENTS.length) throw fail(ERR_INPUT, "unknown garment type " + c);
                    if (!l.garments.contains(code)) throw fail(ERR_INPUT, "the look has no " + Views.GARMENTS[code] + " (addgarment first)");
                    codes.add(code);
                } catch (NumberFormatException e) {
                    throw fail(ERR_INPUT, "unknown garment type " + c);
                }
            }
            if (on) for (Act a : new ArrayList<>(r.store.wants)) { // the garments left out are no longer wanted
                if (a.user.equals(me.name) && a.target.equals(l.id) && !codes.contains(a.garment)) r.store.wants.remove(a);
            }
        } else {
            if (!on) for (Act a : r.store.wants) if (a.user.equals(me.name) && a.target.equals(l.id) && !codes.contains(a.garment)) codes.add(a.garment);
            if (codes.isEmpty()) { // a look without garments: "what is all of it?"
                l.garments.add(23);
                codes.add(23);
            }
        }
        boolean changed = false;
        for (int code : codes) changed |= r.store.setAct(r.store.wants, me.name, l.id, code, on, r.param("comment"));
        if (changed && on) r.store.notify(l.poster, 6, me.name, "look", l.id);
        ObjectNode n = actionResult(views(r, me), me, null);
        n.put("look_id", l.id);
        if (codes.size() == 1) n.put("garment_id", String.valueOf(codes.get(0)));
        return ok(n);
    }

    private Object wanters(Req r, Integer garment) {
        Views v = views(r, auth(r));
        Look l = look(r);
        List<Act> acts = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Act a : r.store.wants) {
            if (!a.target.equals(l.id) || (garment != null && a.garment != garment) || seen.contains(a.user)) continue;
            seen.add(a.user);
            acts.add(a);
        }
        acts.sort(Comparator.comparing((Act a) -> Store.parseDate(a.date)).reversed());
        List<JsonNode> out = new ArrayList<>();
        for (Act a : slice(acts, page(r), LIST_PAGE)) out.add(v.want(a));
        return ok(list("list", out));
    }

    private Object tipList(Req r, Integer garment) {
        Views v = views(r, auth(r));
        List<Tip> tips = r.store.tipsOf(look(r).id, garment, false);
        tips.sort(Comparator.comparing((Tip t) -> -Store.actors(r.store.thanks, t.id, null).size())
                .thenComparing((Tip t) -> t.date, Comparator.reverseOrder()));
        List<JsonNode> out = new ArrayList<>();
        for (Tip t : slice(tips, page(r), FEED_PAGE)) out.add(v.tip(t));
        ObjectNode n = list("list", out);
        n.put("list_count", tips.size());
        return ok(n);
    }

    private Object report(Req r, String lookId, String what) {
        User me = auth(r);
        String message = r.param("message");
        r.store.reports.add(me.name + " reported " + what + ": " + message);
        ObjectNode n = ApiServer.object();
        n.put("look_id", lookId);
        return ok(n);
    }

    private Object addGarment(Req r) {
        auth(r);
        Look l = look(r);
        int code = r.intParam("garment_id", -1);
        if (code < 1 || code >= Views.GARMENTS.length) throw fail(ERR_INPUT, "unknown garment type " + r.param("garment_id"));
        if (!l.garments.contains(code)) l.garments.add(code);
        ObjectNode n = ApiServer.object();
        n.put("garment_id", code);
        n.put("look_id", l.id);
        return ok(n);
    }

    private Object unmerge(Req r) {
        User me = auth(r);
        Look l = look(r);
        if (!l.merged || l.split == null) throw fail(ERR_INPUT, "this look was not merged");
        Look fresh = l.split;
        fresh.date = r.store.now();
        r.store.looks.put(fresh.id, fresh);
        l.merged = false;
        l.split = null;
        return ok(views(r, me).look(fresh));
    }

    // ---------------------------------------------------------------- upload and create

    private static Store.Upload storeUpload(Store st, User owner, byte[] bytes, String type) {
        Store.Upload u = new Store.Upload();
        u.id = st.newId();
        u.bytes = bytes;
        u.contentType = type == null || type.startsWith("application/octet") ? guessType(bytes) : type;
        u.hash = hash(bytes);
        u.owner = owner.name;
        st.uploads.put(u.id, u);
        return u;
    }

    static String guessType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    static String hash(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes behind a picture name: a seed file (img/NAME) or an upload (upload/ID). */
    static byte[] pictureBytes(Store st, String image) {
        if (image == null) return null;
        if (image.startsWith("upload/")) {
            Store.Upload u = st.uploads.get(image.substring(7));
            return u == null ? null : u.bytes;
        }
        try (InputStream in = ApiServer.resource("img/" + image)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private Object upload(Req r) {
        User me = auth(r);
        ApiServer.Part picture = r.files.get("picture");
        byte[] bytes;
        String type = null;
        if (picture != null) {
            bytes = picture.bytes;
            type = picture.contentType;
        } else if (r.param("url") != null) {
            bytes = fetchOwnPicture(r, r.param("url"));
        } else {
            throw fail(ERR_INPUT, "send a picture file or a picture url");
        }
        if (bytes == null || bytes.length == 0) throw fail(ERR_INPUT, "the picture is empty or cannot be read");
        Store.Upload up = storeUpload(r.store, me, bytes, type);
        if (!up.contentType.startsWith("image/") || up.contentType.equals("image/gif")) {
            r.store.uploads.remove(up.id);
            throw fail(ERR_INPUT, "unsupported picture format");
        }
        Views v = views(r, me);
        ObjectNode n = ApiServer.object();
        ArrayNode similar = n.putArray("similar_look_url");
        for (Look l : r.store.looks.values()) if (up.hash.equals(hash(orEmpty(pictureBytes(r.store, l.image))))) similar.add(v.lookUrl(l.id));
        n.put("temporary_file_url", v.img("upload/" + up.id));
        n.put("temporary_file_id", up.id);
        return ok(n);
    }

    private static byte[] orEmpty(byte[] b) {
        return b == null ? new byte[0] : b;
    }

    /** A picture URL: pictures of this server are read from the store; other hosts are not fetched. */
    private static byte[] fetchOwnPicture(Req r, String url) {
        String prefix = r.root + "/img/";
        if (!url.startsWith(prefix)) throw fail(ERR_INPUT, "cannot fetch pictures from " + host(url));
        return pictureBytes(r.store, url.substring(prefix.length()));
    }

    private Object createLook(Req r) {
        User me = auth(r);
        Store.Upload up = r.store.uploads.get(r.param("temporary_file_id") == null ? "" : r.param("temporary_file_id"));
        if (up == null || !up.owner.equals(me.name)) throw fail(ERR_INPUT, "unknown temporary file, upload the picture first");
        int code = r.intParam("garment_id", 23);
        if (code < 1 || code >= Views.GARMENTS.length) code = 23;
        Look l = new Look();
        l.id = r.store.newId();
        l.poster = me.name;
        l.image = "upload/" + up.id;
        l.description = r.param("description");
        l.date = r.store.now();
        l.garments.add(code);
        for (String id : r.params("tag_id[]")) {
            Store.Tag t = r.store.tagByName(id);
            if (t != null && !l.tags.contains(t.id)) l.tags.add(t.id);
        }
        for (String name : r.params("tag[]")) {
            if (name.trim().isEmpty()) continue;
            Store.Tag t = r.store.tagByName(name.trim());
            if (t == null) {
                t = new Store.Tag();
                t.id = r.store.newId();
                t.name = name.trim().toLowerCase(Locale.US);
                t.image = "tag3.png";
                t.category = r.store.categories.isEmpty() ? 0 : r.store.categories.keySet().iterator().next();
                r.store.tags.put(t.id, t);
            }
            if (!l.tags.contains(t.id)) l.tags.add(t.id);
        }
        Views v = views(r, me);
        for (Look existing : r.store.looks.values()) { // the same picture again: merged into the existing look
            if (up.hash.equals(hash(orEmpty(pictureBytes(r.store, existing.image))))) {
                if (!existing.garments.contains(code)) existing.garments.add(code);
                for (String t : l.tags) if (!existing.tags.contains(t)) existing.tags.add(t);
                existing.merged = true;
                existing.split = l;
                return ok(v.look(existing));
            }
        }
        r.store.looks.put(l.id, l);
        return ok(v.look(l));
    }

    // ---------------------------------------------------------------- tips

    private Object postTip(Req r) {
        User me = auth(r);
        Look l = r.store.looks.get(r.param("look_id") == null ? "" : r.param("look_id"));
        if (l == null) throw fail(ERR_NOT_FOUND, "no look " + r.param("look_id"));
        int code = r.intParam("garment_id", 0);
        Tip t = new Tip();
        t.id = r.store.newId();
        t.look = l.id;
        t.poster = me.name;
        t.comment = blankToNull(r.param("comment"));
        t.date = r.store.now();
        String replyTo = blankToNull(r.param("reply_to_link_id"));
        if (replyTo != null) {
            Tip parent = r.store.tips.get(replyTo);
            if (parent == null) throw fail(ERR_NOT_FOUND, "no tip " + replyTo);
            if (t.comment == null) throw fail(ERR_INPUT, "a comment cannot be empty");
            t.replyTo = parent.id;
            t.garment = parent.garment;
            r.store.tips.put(t.id, t);
            r.store.notify(parent.poster, 2, me.name, "look", l.id);
            return ok(views(r, me).tip(t));
        }
        if (code < 1 || code >= Views.GARMENTS.length) throw fail(ERR_INPUT, "unknown garment type " + r.param("garment_id"));
        t.garment = code;
        t.url = blankToNull(r.param("url"));
        if (t.url == null && t.comment == null) throw fail(ERR_INPUT, "a tip needs a link or a comment");
        t.hasLink = t.url != null;
        t.image = blankToNull(r.param("thumbnail"));
        t.title = blankToNull(r.param("title"));
        t.brand = blankToNull(r.param("brand"));
        t.currency = blankToNull(r.param("currency"));
        try {
            t.price = r.param("price") == null ? 0 : Double.parseDouble(r.param("price").trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw fail(ERR_INPUT, "invalid price " + r.param("price"));
        }
        if (t.price > 0 && t.currency == null) t.currency = "USD";
        t.shop = t.url == null ? null : host(t.url);
        t.frameDisabled = "true".equals(r.param("frame_disabled"));
        if (!l.garments.contains(code)) l.garments.add(code);
        r.store.tips.put(t.id, t);
        r.store.notify(l.poster, 4, me.name, "look", l.id);
        for (String wanter : Store.actors(r.store.wants, l.id, null)) {
            if (!wanter.equals(l.poster)) r.store.notify(wanter, 4, me.name, "look", l.id);
        }
        return ok(views(r, me).tip(t));
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static String host(String url) {
        try {
            String h = URI.create(url.trim().replace(" ", "%20")).getHost();
            return h == null ? null : h.startsWith("www.") ? h.substring(4) : h;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String path(String url) {
        try {
            return URI.create(url.trim().replace(" ", "%20")).getPath();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Product details from a URL: this server's product pages are read from the store; other
     *  pages are not fetched, their details come from the URL itself. */
    private Object scrape(Req r) {
        Views v = views(r, auth(r));
        String url = r.param("url") == null ? "" : r.param("url").trim();
        ObjectNode n = ApiServer.object();
        ArrayNode images = n.putArray("img_list");
        ArrayNode prices = n.putArray("price");
        String host = url.startsWith("http://") || url.startsWith("https://") ? host(url) : null;
        if (host == null) {
            n.put("canonical_url", url);
            n.put("frame_disabled", false);
            n.put("error", 1);
            n.put("http_code", 400);
            return ok(n);
        }
        Tip known = null;
        for (Tip t : r.store.tips.values()) {
            if (url.equals(t.url) || url.equals(r.root + "/product/" + t.id)) known = t;
        }
        String path = path(url);
        String slug = path == null ? "" : path.replaceAll(".*/", "").replaceAll("\\.\\w+$", "").replaceAll("[-_+]+", " ").trim();
        n.put("canonical_url", url);
        n.put("title", known != null ? known.title : slug.isEmpty() ? host : Character.toUpperCase(slug.charAt(0)) + slug.substring(1));
        n.put("brand", known != null ? known.brand : host.replaceAll("\\.[a-z]+$", "").replaceAll(".*\\.", ""));
        if (known != null && known.image != null) addImage(images, known.image.startsWith("http") ? known.image : v.img(known.image));
        for (String p : new String[]{"product1.png", "product2.png", "product3.png"}) addImage(images, v.img(p));
        if (known != null && known.price > 0) {
            ObjectNode p = prices.addObject();
            p.put("price", known.price);
            p.put("currency", known.currency == null ? "USD" : known.currency);
        }
        n.put("frame_disabled", known != null && known.frameDisabled);
        n.put("error", 0);
        n.put("http_code", 200);
        return ok(n);
    }

    private static void addImage(ArrayNode images, String url) {
        for (JsonNode i : images) if (i.path("url").asText().equals(url)) return;
        ObjectNode i = images.addObject();
        i.put("url", url);
        i.put("type", "image");
    }

    /** Achievements for wishes: first wish, 5 and 10 wishes. */
    private static final int[] WISH_LEVELS = {1, 5, 10};

    private Object wishTip(Req r, boolean on) {
        User me = auth(r);
        Tip t = tip(r);
        if (!t.hasLink) throw fail(ERR_INPUT, "this tip has no product to wish");
        boolean changed = r.store.setAct(r.store.wishes, me.name, t.id, 0, on, null);
        Views v = views(r, me);
        ObjectNode achievements = ApiServer.object();
        ArrayNode list = achievements.putArray("list");
        int count = 0;
        for (Act a : r.store.wishes) if (a.user.equals(me.name)) count++;
        for (int level = 0; level < WISH_LEVELS.length; level++) {
            if (changed && on && count == WISH_LEVELS[level]) {
                ObjectNode a = list.addObject();
                a.put("title", count == 1 ? "First wish" : count + " wishes");
                a.put("description", "You added " + (count == 1 ? "your first product" : count + " products") + " to your wishlist");
                a.put("description_share", "I have " + count + " products on my wishlist");
                a.put("level", level + 1);
                a.put("type", "WISH");
                a.put("name", "wishlist_" + (level + 1));
                a.put("picture_url", v.img("product2.png"));
                a.put("share_url", v.userUrl(me.name) + "/wishlist");
            }
        }
        achievements.set("user", v.user(me));
        ObjectNode n = actionResult(v, me, achievements);
        n.put("link_id", t.id);
        n.put("look_id", t.look);
        return ok(n);
    }

    private Object thankTip(Req r, boolean on) {
        User me = auth(r);
        Tip t = tip(r);
        if (r.store.setAct(r.store.thanks, me.name, t.id, 0, on, null) && on) r.store.notify(t.poster, 1, me.name, "look", t.look);
        ObjectNode n = actionResult(views(r, me), me, null);
        n.put("link_id", t.id);
        n.put("look_id", t.look);
        return ok(n);
    }

    private Object comments(Req r) {
        Views v = views(r, auth(r));
        List<Tip> replies = r.store.repliesTo(tip(r).id);
        replies.sort(Comparator.comparing((Tip t) -> Store.parseDate(t.date)));
        List<JsonNode> out = new ArrayList<>();
        for (Tip t : replies) out.add(v.tip(t));
        return ok(list("list", out));
    }

    // ---------------------------------------------------------------- users and tags

    private Object userList(Req r, List<String> names) {
        Views v = views(r, auth(r));
        return ok(list("list", v.users(slice(names, page(r), LIST_PAGE))));
    }

    private Object followUser(Req r, boolean on) {
        User me = auth(r);
        User u = user(r);
        if (u == me) throw fail(ERR_INPUT, "you cannot follow yourself");
        if (on && me.follows.add(u.name)) r.store.notify(u.name, 7, me.name, "user", me.name);
        if (!on) me.follows.remove(u.name);
        Views v = views(r, me);
        ObjectNode n = actionResult(v, me, null);
        n.put("username", u.name);
        n.set("user", v.user(u));
        return ok(n);
    }

    private Object followTag(Req r, boolean on) {
        User me = auth(r);
        Store.Tag t = tag(r);
        r.store.followTag(me, t.id, on);
        ObjectNode n = actionResult(views(r, me), me, null);
        n.put("tag_id", t.id);
        return ok(n);
    }

    // ---------------------------------------------------------------- search

    static boolean has(String text, String term) {
        return text != null && text.toLowerCase(Locale.US).contains(term.toLowerCase(Locale.US));
    }

    private Object popular(Req r) {
        auth(r);
        return ok(list("list", new ArrayList<JsonNode>(Arrays.asList(textNodes(r.store.popular)))));
    }

    private static JsonNode[] textNodes(List<String> values) {
        JsonNode[] out = new JsonNode[values.size()];
        for (int i = 0; i < out.length; i++) out[i] = Views.F.textNode(values.get(i));
        return out;
    }

    private List<Store.Tag> findTags(Req r, String term) {
        List<Store.Tag> out = new ArrayList<>();
        for (Store.Tag t : r.store.tags.values()) if (has(t.name, term)) out.add(t);
        out.sort(Comparator.comparing((Store.Tag t) -> t.name.toLowerCase(Locale.US).startsWith(term.toLowerCase(Locale.US)) ? 0 : 1)
                .thenComparing(t -> t.name));
        return out;
    }

    private List<String> findUsers(Req r, String term, boolean brands) {
        List<String> out = new ArrayList<>();
        for (User u : r.store.users.values()) {
            if (u.brand == brands && (has(u.name, term) || has(u.city, term) || has(u.description, term))) out.add(u.name);
        }
        return out;
    }

    private Object mixedSearch(Req r) {
        Views v = views(r, auth(r));
        String term = term(r);
        ObjectNode n = ApiServer.object();
        n.put("term", term);
        ArrayNode tags = n.putArray("tags");
        if (!term.isEmpty()) for (Store.Tag t : slice(findTags(r, term), 1, 5)) tags.add(v.tag(t));
        n.set("users", v.users(term.isEmpty() ? new ArrayList<String>() : slice(findUsers(r, term, false), 1, 5)));
        n.set("brands", v.users(term.isEmpty() ? new ArrayList<String>() : slice(findUsers(r, term, true), 1, 5)));
        return ok(n);
    }

    private Object typedSearch(Req r) {
        Views v = views(r, auth(r));
        String term = term(r), type = r.path("type");
        ObjectNode n = ApiServer.object();
        n.put("term", term);
        if (type.equals("tag")) {
            ArrayNode list = n.putArray("list");
            if (!term.isEmpty()) for (Store.Tag t : slice(findTags(r, term), page(r), LIST_PAGE)) list.add(v.tag(t));
        } else if (type.equals("user") || type.equals("brand")) {
            n.set("list", v.users(term.isEmpty() ? new ArrayList<String>() : slice(findUsers(r, term, type.equals("brand")), page(r), LIST_PAGE)));
        } else {
            throw fail(ERR_NOT_FOUND, "no search for " + type);
        }
        return ok(n);
    }

    private Object tagAutocomplete(Req r) {
        auth(r);
        String term = term(r);
        ObjectNode n = ApiServer.object();
        n.put("term", term);
        ArrayNode list = n.putArray("tag_list");
        if (!term.isEmpty()) {
            for (Store.Tag t : slice(findTags(r, term), 1, 10)) {
                ObjectNode item = list.addObject();
                item.put("id", t.id);
                item.put("name", t.name);
            }
        }
        return ok(n);
    }

    // ---------------------------------------------------------------- files and pages

    private Object image(Req r) {
        String name = r.path("name");
        if (!name.matches("[\\w.-]+\\.png")) throw new ApiException(404, 404, "no picture " + name);
        byte[] bytes = pictureBytes(r.store, name);
        if (bytes == null) throw new ApiException(404, 404, "no picture " + name);
        return new Raw(200, "image/png", bytes, null);
    }

    private Object uploadedImage(Req r) {
        Store.Upload u = r.store.uploads.get(r.path("id"));
        if (u == null) throw new ApiException(404, 404, "no upload " + r.path("id"));
        return new Raw(200, u.contentType, u.bytes, null);
    }

    /** The product page a seed tip's link opens. */
    private Object productPage(Req r) {
        Tip t = r.store.tips.get(r.path("id"));
        if (t == null || !t.hasLink) throw new ApiException(404, 404, "no product " + r.path("id"));
        Views v = views(r, null);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(t.title) + "</title></head><body>"
                + "<h1>" + esc(t.title) + "</h1><p>" + esc(t.brand) + (t.shop == null ? "" : " at " + esc(t.shop)) + "</p>"
                + (t.price > 0 ? "<p>" + esc(Views.formatPrice(t.price, t.currency)) + "</p>" : "")
                + (t.image != null ? "<img src=\"" + esc(t.image.startsWith("http") ? t.image : v.img(t.image)) + "\">" : "")
                + "</body></html>";
        return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
