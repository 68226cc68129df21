/*
 * Each tracking method sends one event to both GoogleAnalyticsTracker and FlurryTracker; the log
 * methods go to LogHelper. trackScreen is the only method here that starts a Flurry session, and
 * FlurryTracker builds its agent on first use. endSession closes the session. logError and
 * logMessage join key and message into one info line before forwarding it.
 */
package com.selvezo.android.app.util.log;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.User;

import java.util.Map;

/**
 * Forwards tracking calls to Google Analytics and Flurry, and log calls to {@link LogHelper}.
 */
public class Analytics {

    /**
     * Both services get the same values. Flurry uses the action as the event name and stores
     * category, label and value as parameters.
     */
    public static void trackEvent(Activity activity, String category, String action, String label, long value) {
        GoogleAnalyticsTracker.trackEvent(activity, category, action, label, value);
        FlurryTracker.logEvent(activity, category, action, label, value);
    }

    /**
     * Service variant: the Google Analytics tracker is reached through the service's application
     * rather than through an activity.
     */
    public static void trackServiceEvent(Service service, String category, String action, String label, long value) {
        GoogleAnalyticsTracker.trackServiceEvent(service, category, action, label, value);
        FlurryTracker.logEvent(service, category, action, label, value);
    }


    /**
     * Flurry runs first. Its session start logs eventName with params when eventName is not null.
     * Google Analytics then records the screen, sending a hit only when appScreenClassName is not
     * null.
     */
    public static void trackScreen(Activity activity, String appScreenClassName, String eventName, Map<String, String> params) {
        FlurryTracker.startSession(activity, eventName, params);
        GoogleAnalyticsTracker.trackScreen(activity, appScreenClassName);
    }

    public static void endSession(Context context) {
        FlurryTracker.endSession(context);
    }

    /**
     * user.getName() is passed both as the identifier and as the user name, and the email comes
     * from the account. The activity's application must be a SelveZoApp, or the cast throws.
     */
    public static void identifyUser(Activity activity, User user, Account account) {
        FlurryTracker.setUser(user);
        GoogleAnalyticsTracker.setUserTrackingId((SelveZoApp) activity.getApplication(), account);
        LogHelper.logUserDetails(user.getName(), user.getName(), account.getEmail());
    }

    public static void logException(Exception e) {
        LogHelper.logException(e);
    }

    public static void logInfo(String info) {
        LogHelper.logInfo(info);
    }


    /**
     * Opens a Flurry timed event under the action name, which finishTimedEvent closes with the
     * same action. Google Analytics gets a plain event both at start and at finish, so it counts
     * two hits.
     */
    public static void trackTimedEvent(Activity activity, String category, String action, String label, long value) {
        FlurryTracker.logTimedEvent(activity.getApplicationContext(), category, action, label, value);
        GoogleAnalyticsTracker.trackEvent(activity, category, action, label, value);
    }

    public static void finishTimedEvent(Activity activity, String category, String action, String label, long value) {
        FlurryTracker.endTimedEvent(activity, category, action, label, value);
        GoogleAnalyticsTracker.trackEvent(activity, category, action, label, value);
    }

    public static void trackAppEvent(SelveZoApp application, String category, String action, String label, long value) {
        GoogleAnalyticsTracker.trackAppEvent(application, category, action, label, value);
        FlurryTracker.logEvent(application.getApplicationContext(), category, action, label, value);
    }

    /**
     * Differs from trackEvent only on the Flurry side: the category becomes the event name, and
     * action, label and value become parameters.
     */
    public static void trackActionEvent(Activity activity, String category, String action, String label, long value) {
        GoogleAnalyticsTracker.trackEvent(activity, category, action, label, value);
        FlurryTracker.logActionEvent(activity, category, action, label, value);
    }

    // Intentionally a no-op.
    public static void logDebug(String key, String message) {
    }

    // Intentionally a no-op.
    public static void logDebugError(String key, String message, Exception e) {
    }

    /**
     * The message line is written before the exception, so it comes first in the crash log.
     */
    public static void logError(String key, String message, Exception e) {
        logMessage(key, message);
        logException(e);
    }

    /**
     * Example: key "upload" and message "failed" produce the info line "upload : failed".
     */
    public static void logMessage(String key, String message) {
        logInfo(key + " : " + message);
    }

}
