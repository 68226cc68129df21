/*
 * Persists the signed-in user's data in the app's default SharedPreferences: profile, stats,
 * account and notification settings, bookmarks, tutorial keys, wallpaper URIs, search history,
 * access token and a few flags. The first getInstance(Context) call creates the single instance,
 * and the no-argument getInstance returns null until that has happened. Every write is staged on
 * one shared editor and written out by commitChanges, or by apply in removePreference. Because the
 * editor is shared, any commit also flushes edits that other methods staged earlier without
 * committing them. Objects are rebuilt on read from flat keys: getUser2 and getAccount read the
 * keys that saveUser and saveAccount write, and lists are stored as JSON or comma-joined strings.
 */
package com.selvezo.android.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.Bookmark;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.Notification.NotificationType;
import com.selvezo.android.app.model.NotificationSettings;
import com.selvezo.android.app.model.NotificationState;
import com.selvezo.android.app.model.Provider;
import com.selvezo.android.app.model.Social;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.stat.FollowingStat;
import com.selvezo.android.app.model.stat.Stat;
import com.selvezo.android.app.model.stat.UserStats;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to interact with {@link SharedPreferences}.
 * Class with global access. Remember to initialize on application start.
 */
public class AppPreferences {
    /**
     * One editor, made once in the constructor and reused by every method; anything staged on it
     * stays pending until some method commits or applies.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;
    /**
     * Set by the first getInstance(Context) call; later calls ignore the context they are given.
     */
    private static AppPreferences instance;

    /**
     * Profile keys written by saveUser and read by getUser2; the email key is written by
     * saveAccount instead.
     */
    private static final String USER_PREFS_USERNAME = "username";
    private static final String USER_PREFS_THUMBNAIL_URL = "profile_picture";
    private static final String USER_PREFS_PROFILE_URL = "profile_url";
    private static final String USER_PREFS_COUNTRY_CODE = "country_code";
    private static final String USER_PREFS_GENDER = "sex";
    private static final String USER_PREFS_DESC = "description";
    private static final String USER_PREFS_WEBSITE = "website";
    private static final String USER_PREFS_BIRTHDATE = "birthdate";
    private static final String USER_PREFS_EMAIL = "email";

    private static final String KEY_CONFIRMED_EMAIL = "KEY_CONFIRMED_EMAIL";
    private static final String KEY_TRACKING_ID = "KEY_TRACKING_ID";

    /**
     * Despite the link names, the link keys hold booleans for whether each provider is linked,
     * while the callback keys hold strings; saveAccount writes both and getAccount reads them
     * back.
     */
    private static final String USER_PREFS_TUMBLR_URL = "tumblr_link";
    private static final String USER_PREFS_TUMBLR_CALLBACK = "tumblr_callback";
    private static final String USER_PREFS_INSTAGRAM_URL = "instagram_link";
    private static final String USER_PREFS_INSTAGRAM_CALLBACK = "instagram_callback";
    private static final String USER_PREFS_FACEBOOK_URL = "facebook_link";
    private static final String USER_PREFS_FACEBOOK_CALLBACK = "facebook_callback";
    private static final String USER_PREFS_TWITTER_URL = "twitter_link";
    private static final String USER_PREFS_TWITTER_CALLBACK = "twitter_callback";

    /**
     * Prefixes for stat keys: saveStat and loadStat append "URL" and "_COUNT", so KEY_STATS_TIPS
     * becomes KEY_STATS_TIPSURL and KEY_STATS_TIPS_COUNT.
     */
    private static final String KEY_STATS_TIPS = "KEY_STATS_TIPS";
    private static final String KEY_STATS_POINTS = "KEY_STATS_POINTS";

    private static final String KEY_STATS_FOLLOWERS = "KEY_STATS_FOLLOWERS";
    private static final String KEY_STATS_FOLLOWING_TAG = "KEY_STATS_FOLLOWING_TAG";
    private static final String KEY_STATS_FOLLOWING_USER = "KEY_STATS_FOLLOWING_USER";

    private static final String KEY_WALLPAPER_URIS = "KEY_WALLPAPER_URIS";

    private static final String KEY_HAS_ASKED_FACEBOOK_PUBLISH_PERMISSION = "key_has_asked_facebook_publish_permission";
    private static final String KEY_NOTIFICATIONS_SOUND = "key_notifications_sound";
    private static final String KEY_NOTIFICATIONS_LED = "key_notifications_led";
    private static final String KEY_HAS_SHOWN_WEB_SEARCH_TUTORIAL = "key_has_shown_web_search_tutorial";
    private static final String KEY_PUBLISH_LIKES_WALLPAPER = "key_publish_likes_wallpaper";
    private static final String KEY_ANIMATE_TIPS_PAGING_IN_FEED = "KEY_ANIMATE_TIPS_PAGING_IN_FEED";
    private static final String KEY_SEARCH_HISTORY = "KEY_SEARCH_HISTORY";
    private static final String KEY_IS_PASSWORD_SET = "is_password_set";

    private static final String KEY_BOOKMARKS = "key_bookmarks";
    private static final String ACCESS_TOKEN_KEY = "access_token";

    /**
     * Creates the singleton on the first call, from the default preferences of the given context.
     */
    public static AppPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static AppPreferences getInstance(){
        return instance;
    }

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Written by saveAccount; null when never saved or after clearUser.
     */
    @Nullable
    public String getEmail() {
        return prefs.getString(USER_PREFS_EMAIL, null);
    }

    /**
     * Checks if user has viewed Web Search first run tutorial.
     * Should not be used to check if the tutorial should be shown, as it <b>MARKS</b> the tutorial as shown.
     *
     * @return true if tutorial has been viewed before.
     */
    public boolean checkAndMarkWebSearchTutorialShown(){
        // Reads the old value before marking it true, so the very first call returns false and
        // every later call returns true. The commit makes the mark durable at once.
        boolean checkValue = prefs.getBoolean(KEY_HAS_SHOWN_WEB_SEARCH_TUTORIAL, false);
        editor.putBoolean(KEY_HAS_SHOWN_WEB_SEARCH_TUTORIAL, true);
        commitChanges();
        return checkValue;
    }

    /**
     * Same read-then-mark pattern as the tutorial check: false only on the first call ever.
     */
    public boolean checkAndMarkFacebookPublishAsked() {
        boolean checkValue = prefs.getBoolean(KEY_HAS_ASKED_FACEBOOK_PUBLISH_PERMISSION, false);
        editor.putBoolean(KEY_HAS_ASKED_FACEBOOK_PUBLISH_PERMISSION, true);
        commitChanges();
        return checkValue;
    }

    /**
     * Both notification flags default to true while unset; no method in this class writes these
     * two keys.
     */
    public boolean isNotificationSoundEnabled() {
        return prefs.getBoolean(KEY_NOTIFICATIONS_SOUND, true);
    }

    public boolean isNotificationLedEnabled() {
        return prefs.getBoolean(KEY_NOTIFICATIONS_LED, true);
    }

    public void saveUser(User user){
        editor.putString(USER_PREFS_USERNAME, user.getName());
        editor.putString(USER_PREFS_THUMBNAIL_URL, user.getImageUrl());
        editor.putString(USER_PREFS_PROFILE_URL, user.getUrl());
        editor.putString(USER_PREFS_COUNTRY_CODE, user.getCountryCode());
        editor.putString(USER_PREFS_DESC, user.getDescription());
        editor.putString(USER_PREFS_WEBSITE, user.getWebsite());
        // getSex must be non-null, as toString is called on it.
        editor.putString(USER_PREFS_GENDER, user.getSex().toString());
        // Saving a user keeps the stored password flag.
        editor.putBoolean(KEY_IS_PASSWORD_SET, prefs.getBoolean(KEY_IS_PASSWORD_SET, false));

        // Stats are optional; when absent, the previously stored stat keys stay as they were. The
        // single commit below also writes the stat edits staged by saveUserStats.
        if (user.getStats() != null)
            saveUserStats(user.getStats());
        commitChanges();
    }

    /**
     * Writes five stats, two of which come from the following sub-object, so that object must be
     * non-null.
     */
    private void saveUserStats(UserStats stats) {
        saveStat(KEY_STATS_TIPS, stats.getTips());
        saveStat(KEY_STATS_POINTS, stats.getPoints());
        saveStat(KEY_STATS_FOLLOWERS, stats.getFollowers());
        saveStat(KEY_STATS_FOLLOWING_TAG, stats.getFollowing().getTag());
        saveStat(KEY_STATS_FOLLOWING_USER, stats.getFollowing().getUser());
    }

    /**
     * Each stat takes two keys built from the prefix: the URL string and the int count.
     */
    private void saveStat(String tag, Stat stat) {
        editor.putString(tag + "URL", stat.getUrl());
        editor.putInt(tag + "_COUNT", stat.getCount());
    }

    /**
     * Missing keys give a null URL and a count of 0, so a user whose stats were never saved reads
     * back as all zeros.
     */
    private Stat loadStat(String type) {
        Stat stat = new Stat();
        stat.setUrl(prefs.getString(type + "URL", null));
        stat.setCount(prefs.getInt(type + "_COUNT", 0));
        return stat;
    }

    /**
     * Stages removal of the profile, social, email and password keys, then of the notification
     * keys, and commits them all in one write.
     */
    public void clearUser(){
        editor.remove(USER_PREFS_USERNAME);
        editor.remove(USER_PREFS_THUMBNAIL_URL);
        editor.remove(USER_PREFS_PROFILE_URL);


        editor.remove(USER_PREFS_TUMBLR_URL);
        editor.remove(USER_PREFS_INSTAGRAM_URL);

        editor.remove(USER_PREFS_TUMBLR_CALLBACK);
        editor.remove(USER_PREFS_INSTAGRAM_CALLBACK);

        editor.remove(USER_PREFS_COUNTRY_CODE);
        editor.remove(USER_PREFS_WEBSITE);
        editor.remove(USER_PREFS_GENDER);
        editor.remove(USER_PREFS_DESC);
        editor.remove(USER_PREFS_EMAIL);

        editor.remove(KEY_IS_PASSWORD_SET);

        clearSocialLinks();
        clearStats();
        // clearNotificationSettings only stages removals; they take effect through the commit that
        // follows.
        clearNotificationSettings();
        commitChanges();
    }

    private void clearStats() {
    }

    private void clearSocialLinks() {
    }



    /**
     * Rebuilds the profile from the keys saveUser wrote; missing keys come back as null fields,
     * and a stats object is always attached even if stats were never saved.
     */
    public NormalUser getUser2(){
        NormalUser user = new NormalUser();
        user.setName(prefs.getString(USER_PREFS_USERNAME, null));
        user.setImageUrl(prefs.getString(USER_PREFS_THUMBNAIL_URL, null));
        user.setCountryCode(prefs.getString(USER_PREFS_COUNTRY_CODE, null));
        user.setWebsite(prefs.getString(USER_PREFS_WEBSITE, null));
        user.setSex(prefs.getString(USER_PREFS_GENDER, null));
        user.setDescription(prefs.getString(USER_PREFS_DESC, null));
        user.setUrl(prefs.getString(USER_PREFS_PROFILE_URL, null));
        populateStats(user);
        return user;
    }

    /**
     * Attaches a fresh UserStats before filling it; the following entry is assembled from the
     * separate tag and user stats.
     */
    private void populateStats(NormalUser user) {
        UserStats stats = new UserStats();
        user.setStats(stats);
        stats.setPoints(loadStat(KEY_STATS_POINTS));
        stats.setTips(loadStat(KEY_STATS_TIPS));
        stats.setFollowers(loadStat(KEY_STATS_FOLLOWERS));
        FollowingStat followingStat = new FollowingStat();
        followingStat.setTag(loadStat(KEY_STATS_FOLLOWING_TAG));
        followingStat.setUser(loadStat(KEY_STATS_FOLLOWING_USER));
        stats.setFollowing(followingStat);
    }

    /**
     * All four providers are always created, so callers get non-null provider objects even when
     * nothing was saved. Link flags default to false, callbacks and strings to null, the password
     * flag to false and the confirmed-email flag to true.
     */
    public Account getAccount(){
        Account account = new Account();
        Social socialProviders = new Social();
        account.setSocialProvider(socialProviders);

        Provider tumblr = new Provider();
        Provider instagram = new Provider();
        Provider facebook = new Provider();
        Provider twitter = new Provider();

        socialProviders.setTumblr(tumblr);
        socialProviders.setInstagram(instagram);
        socialProviders.setFacebook(facebook);
        socialProviders.setTwitter(twitter);

        tumblr.setLinked(prefs.getBoolean(USER_PREFS_TUMBLR_URL, false));
        instagram.setLinked(prefs.getBoolean(USER_PREFS_INSTAGRAM_URL, false));
        facebook.setLinked(prefs.getBoolean(USER_PREFS_FACEBOOK_URL, false));
        twitter.setLinked(prefs.getBoolean(USER_PREFS_TWITTER_URL, false));

        tumblr.setCallback(prefs.getString(USER_PREFS_TUMBLR_CALLBACK, null));
        instagram.setCallback(prefs.getString(USER_PREFS_INSTAGRAM_CALLBACK, null));
        facebook.setCallback(prefs.getString(USER_PREFS_FACEBOOK_CALLBACK, null));
        twitter.setCallback(prefs.getString(USER_PREFS_TWITTER_CALLBACK, null));

        account.setBirthdate(prefs.getString(USER_PREFS_BIRTHDATE, null));
        account.setEmail(prefs.getString(USER_PREFS_EMAIL, null));
        account.setPasswordSet(prefs.getBoolean(KEY_IS_PASSWORD_SET, false));
        account.setIsEmailConfirmed(prefs.getBoolean(KEY_CONFIRMED_EMAIL, true));
        // Notification states are read per type from their own keys; see loadNotificationSettings.
        account.setNotification(loadNotificationSettings());

        account.setTrackingId(prefs.getString(KEY_TRACKING_ID, null));

        return account;
    }

    /**
     * A null account is ignored. Otherwise the social object and all four providers must be
     * non-null. The edits here are only staged, and they reach storage through the commit in
     * saveNotificationSettings or a later commit.
     */
    public void saveAccount(Account account) {
        if (account != null) {
            Social socialProviders = account.getSocialProvider();

            Provider tumblr = socialProviders.getTumblr();
            editor.putBoolean(USER_PREFS_TUMBLR_URL, tumblr.isLinked());
            editor.putString(USER_PREFS_TUMBLR_CALLBACK, tumblr.getCallback());
            Provider instagram = socialProviders.getInstagram();
            editor.putBoolean(USER_PREFS_INSTAGRAM_URL, instagram.isLinked());
            editor.putString(USER_PREFS_INSTAGRAM_CALLBACK, instagram.getCallback());

            Provider facebook = socialProviders.getFacebook();
            editor.putBoolean(USER_PREFS_FACEBOOK_URL, facebook.isLinked());
            editor.putString(USER_PREFS_FACEBOOK_CALLBACK, facebook.getCallback());
            Provider twitter = socialProviders.getTwitter();
            editor.putBoolean(USER_PREFS_TWITTER_URL, twitter.isLinked());
            editor.putString(USER_PREFS_TWITTER_CALLBACK, twitter.getCallback());

            editor.putString(USER_PREFS_BIRTHDATE, account.getBirthdate());
            editor.putString(USER_PREFS_EMAIL, account.getEmail());
            editor.putBoolean(KEY_CONFIRMED_EMAIL, account.isEmailConfirmed());
            editor.putBoolean(KEY_IS_PASSWORD_SET, account.isPasswordSet());

            editor.putString(KEY_TRACKING_ID, account.getTrackingId());

            saveNotificationSettings(account.getNotification());
        }

    }

    /**
     * Each notification type has two boolean keys, false while unset: its GCM string for push, and
     * the same string plus "_email" for email. Appending "" forms the key as a String.
     */
    NotificationSettings loadNotificationSettings() {
        NotificationSettings settings = new NotificationSettings();
        NotificationType[] types = NotificationType.values();
        for (NotificationType type : types) {
            settings.setStates(type,
                    prefs.getBoolean(type.getGcmString()+"", false),
                    prefs.getBoolean(type.getGcmString()+"_email", false));
        }
        return settings;
    }

    /**
     * Writes the same two keys per type that loadNotificationSettings reads and commits once after
     * the loop; with null settings nothing is written or committed.
     */
    void saveNotificationSettings(NotificationSettings notificationSettings) {
        if (notificationSettings != null) {
            for (NotificationType type : NotificationType.values()) {
                boolean pushEnabled = notificationSettings.getState(type, NotificationState.MEDIUM.push);
                boolean emailEnabled = notificationSettings.getState(type, NotificationState.MEDIUM.email);
                editor.putBoolean(type.getGcmString()+"", pushEnabled);
                editor.putBoolean(type.getGcmString()+"_email", emailEnabled);
            }
            commitChanges();
        }
    }

    /**
     * Only stages removals of every type's two keys; a later commit must write them, as clearUser
     * does.
     */
    public void clearNotificationSettings() {
        for (NotificationType type : NotificationType.values()) {
            editor.remove(type.getGcmString()+"");
            editor.remove(type.getGcmString()+"_email");
        }
    }

    public List<Bookmark> getBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            // Titles and URLs are stored as parallel arrays matched by index. The default is a
            // pair of empty arrays, which org.json parses despite the unquoted keys, so with
            // nothing saved the list is empty.
            JSONObject json = new JSONObject(prefs.getString(KEY_BOOKMARKS, "{titles:[],urls:[]}"));
            JSONArray titles = json.getJSONArray("titles");
            JSONArray urls = json.getJSONArray("urls");

            // Loops by the titles count. Any JSON error, such as a URLs array shorter than the
            // titles, ends the loop and returns the bookmarks read so far.
            for (int i = 0; i < titles.length(); i++) {
                bookmarks.add(new Bookmark(titles.getString(i), urls.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Writes names and URLs as two parallel arrays in one JSON string, the format getBookmarks
     * reads; an empty list stores two empty arrays.
     */
    public void saveBookmarks(List<Bookmark> bookmarks) {
        JSONArray titles = new JSONArray();
        JSONArray urls = new JSONArray();

        for (Bookmark bookmark : bookmarks) {
            titles.put(bookmark.getName());
            urls.put(bookmark.getUrl());
        }
        JSONObject json = new JSONObject();
        try {

            json.put("titles", titles);
            json.put("urls", urls);
            editor.putString(KEY_BOOKMARKS, json.toString());
            commitChanges();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private final static String TUTORIAL_PREFS_KEYS = "TUTORIAL_PREFS_keys";
    /**
     * Every key is followed by a comma, so [3, 7] is stored as "3,7,".
     */
    public void saveTutorialKeys(ArrayList<Integer> keys) {
        // Convert array to a string with commas delimiting
        StringBuilder runFlagKeys = new StringBuilder();
        for(Integer key : keys) {
            runFlagKeys.append(String.valueOf(key)).append(",");
        }
        // Save it out to prefs
        editor.putString(TUTORIAL_PREFS_KEYS, runFlagKeys.toString());
        commitChanges();
    }

    public ArrayList<Integer> getTutorialKeys () {
        ArrayList<Integer> keys = new ArrayList<>();
        // Grab the list from prefs and split it on commas
        String runFlagKeys = prefs.getString(TUTORIAL_PREFS_KEYS, "");
        // StringTokenizer skips empty tokens, so the trailing comma adds no entry: "3,7," gives
        // back [3, 7], and a missing value gives an empty list.
        StringTokenizer tokens = new StringTokenizer(runFlagKeys,",");
        // Throw those bad boys on a clean list
        while (tokens.hasMoreElements()) {
            keys.add(Integer.parseInt(tokens.nextToken()));
        }
        return keys;
    }

    public void saveWallpaperUris(List<String> wallpaperUris) {
        Gson gson = new Gson();
        // Gson stores the list as a JSON array string, which getWallpaperUris parses back.
        editor.putString(KEY_WALLPAPER_URIS, gson.toJson(wallpaperUris));
        commitChanges();
    }

    public List<String> getWallpaperUris() {
        String urisJsonString = prefs.getString(KEY_WALLPAPER_URIS, "[]");
        Gson gson = new Gson();
        // Parses the stored text as a JSON array and lets Gson map it to a raw List, so JSON
        // strings come back as String elements; with nothing stored, the "[]" default yields an
        // empty list.
        return gson.fromJson(new JsonParser().parse(urisJsonString).getAsJsonArray(), List.class);
    }

    public void clearWallpaperUris() {
        editor.remove(KEY_WALLPAPER_URIS);
        commitChanges();
    }

    public void clearPublishLikesWallpaper() {
        editor.remove(KEY_PUBLISH_LIKES_WALLPAPER);
        commitChanges();
    }

    public void setPublishLikesWallpaper(boolean publishLikesWallpaper) {
        editor.putBoolean(KEY_PUBLISH_LIKES_WALLPAPER, publishLikesWallpaper);
        commitChanges();
    }

    public boolean isPublishLikesWallpaper() {
        // Defaults to true while unset, so clearPublishLikesWallpaper turns the option back on.
        return prefs.getBoolean(KEY_PUBLISH_LIKES_WALLPAPER, true);
    }

    public boolean isAnimateTipsPagingInFeed() {
        return prefs.getBoolean(KEY_ANIMATE_TIPS_PAGING_IN_FEED, true);
    }

    public void setAnimateTipsPagingInFeed(boolean toggle) {
        editor.putBoolean(KEY_ANIMATE_TIPS_PAGING_IN_FEED, toggle);
        commitChanges();
    }

    public String getAccessToken() {
        // Null until setAccessToken has stored a value.
        return prefs.getString(ACCESS_TOKEN_KEY, null);
    }

    public void setAccessToken(String accessToken) {
        editor.putString(ACCESS_TOKEN_KEY, accessToken);
        commitChanges();
    }

    /**
     * Unlike the other writers, this one uses apply, which writes asynchronously; it also flushes
     * anything else already staged on the shared editor.
     */
    public void removePreference(String preferenceKey){
        editor.remove(preferenceKey);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    private void commitChanges() {
        editor.commit();
    }

    public void saveSearchHistory(List<String> searchHistory) {
        Gson gson = new Gson();
        editor.putString(KEY_SEARCH_HISTORY, gson.toJson(searchHistory));
        commitChanges();
    }

    public List<String> getSearchHistory() {
        String searchHistoryString = prefs.getString(KEY_SEARCH_HISTORY, "[]");
        Gson gson = new Gson();
        // Same parsing as getWallpaperUris: the stored JSON array becomes a raw List, and an empty
        // list when nothing is stored.
        return gson.fromJson(new JsonParser().parse(searchHistoryString).getAsJsonArray(), List.class);
    }
}
