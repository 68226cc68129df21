/*
 * Holds the process-wide login session (access token, user, account, bookmarks, search history and
 * a PhotoHistory) and mirrors it into AppPreferences. getInstance creates the single instance
 * lazily, and its constructor restores everything from preferences at once. Every mutator ends
 * with save(), which branches on the token. With a token, the whole session is persisted. Without
 * one, stored session data and several preferences are wiped, so logout, or any setter called
 * while logged out, clears storage rather than writing to it.
 */
package com.selvezo.android.app.container;

import android.text.TextUtils;

import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.Bookmark;
import com.selvezo.android.app.model.LoggedInUser;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.photos.PhotoHistory;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

	private final PhotoHistory imageCache;
	private String accessToken;
	private static SessionManager instance;
	
	private User user;
	private Account account;
	// bookmarks related to a user
    private List<Bookmark> bookmarks = new ArrayList<>();
	// persist history
	private List<String> searchHistory = new ArrayList<>();

    private final AppPreferences preferences;

	private SessionManager() {
        imageCache = new PhotoHistory();
		preferences = AppPreferences.getInstance();
		restore();
	}

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}

		return instance;
	}

    /**
     * Builds a fresh NormalUser from only the login payload's name and picture URL; the account,
     * bookmarks and search history are left as they are.
     */
    public void login(String accessToken, LoggedInUser loggedInUser) {
        user = new NormalUser();
        user.setName(loggedInUser.getUsername());
        user.setImageUrl(loggedInUser.getPicture_url());

        this.accessToken = accessToken;
        save();
    }

    public void logout() {
        user = null;
        // the signed-out user's account must not carry over to the next sign-in
        account = null;
        accessToken = null;
        save();
    }

	public void setUser(User user) {
		this.user = user;
		save();
	}

	public void setAccount(Account account) {
		this.account = account;
		save();
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(accessToken);
	}

	/**
	 * With a null token the else branch removes the listed keys, clears notification settings and
	 * the stored user, and resets the image cache; the in-memory account, bookmarks and history
	 * are not touched.
	 */
	public void save() {
		if (accessToken != null) {
			preferences.setAccessToken(accessToken);
			preferences.saveUser(user);
			preferences.saveAccount(account);
			imageCache.save();
            preferences.saveBookmarks(bookmarks);
			preferences.saveSearchHistory(searchHistory);
		} else {
			preferences.removePreference("access_token");
			preferences.removePreference("key_notifications_enabled_email");
			preferences.removePreference("key_notifications_enabled");
			preferences.removePreference("key_notifications_led");
			preferences.removePreference("key_notifications_sound");
			preferences.removePreference("already_launched");
			preferences.removePreference("key_bookmarks");
			preferences.removePreference("key_has_asked_facebook_publish_permission");
			preferences.removePreference("KEY_ANIMATE_TIPS_PAGING_IN_FEED");
			preferences.removePreference("KEY_SEARCH_HISTORY");
			preferences.clearNotificationSettings();
			preferences.clearUser();
			imageCache.reset();
		}
	}

	/**
	 * User and account are read only when a stored token exists. Bookmarks and search history are
	 * always reloaded, replacing the lists created by the field initialisers.
	 */
	void restore() {
		accessToken = preferences.getAccessToken();
		imageCache.load();
		if (accessToken != null) {
			user = AppPreferences.getInstance().getUser2();
			account = AppPreferences.getInstance().getAccount();
		}

        bookmarks = preferences.getBookmarks();
		searchHistory = preferences.getSearchHistory();
	}

	public PhotoHistory getImageCache() {
		return imageCache;
	}

	public User getUser() {
		return user;
	}

	public Account getAccount() {
		return account;
	}

	public String getAccessToken() {
		return accessToken;
	}

    /**
     * Identity is by name only: any User object whose name equals the session user's name counts
     * as the current user.
     */
    public boolean isCurrentUser(User user) {
    	return user != null && isCurrentUserName(user.getName());
    }

    public boolean isCurrentUserName(String userName) {
    	return user != null && user.getName().equals(userName);
    }
    
    /**
     * Builds a path, giving "me" for the logged-in user and "user/foo" for a user named foo.
     */
    public String getUserPath(User user) {
    	return isCurrentUser(user) ? "me" : ("user/"+user.getName());
    }

    /**
     * The session user's own wish list can always be viewed; another user's only when the server
     * sent its wish stat.
     */
    public boolean canViewWishList(User user) {
        return isCurrentUser(user) || (user.getStats() != null && user.getStats().getWish() != null);
    }

    public AppPreferences getAppPreferences() {
        return preferences;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
        save();
    }

	/**
	 * Returns the live list, so changes made by callers are written out on the next save while a
	 * token is held.
	 */
	public List<String> getSearchHistory() {
		return searchHistory;
	}
	
	
}
