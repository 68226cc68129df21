/*
 * Sends Google Analytics hits through the app-wide Tracker held by the SelveZoApp instance,
 * reached from an activity, a service or the application itself. The three event methods build
 * identical event hits from category, action, label and value. trackScreen sets the tracker's
 * screen name before sending a screen view. setUserTrackingId stores the account's tracking id as
 * the user id for later hits.
 */
package com.selvezo.android.app.util.log;

import android.app.Activity;
import android.app.Service;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.model.Account;

/**
 * Every tracker is taken from the SelveZoApp instance, so callers' application must be of that
 * class or the cast fails.
 */
public class GoogleAnalyticsTracker {

    public static void trackScreen(Activity activity, String appScreenClassName) {
        // The screen name is stored on the shared tracker and applies to later hits. A screen-view
        // hit is sent only for a non-null name.
        getTracker(activity).setScreenName(appScreenClassName);
        if (appScreenClassName != null) {
            getTracker(activity).send((new HitBuilders.ScreenViewBuilder()).build());
        }
    }

    /**
     * There are two overloads because Activity and Service each declare their own getApplication.
     * Both cast the result to SelveZoApp.
     */
    private static Tracker getTracker(Activity activity) {
        return ((SelveZoApp) activity.getApplication()).getTracker();
    }

    public static void trackEvent(Activity activity, String category, String action, String label, long value) {
        // A fresh EventBuilder is used for each hit, so no fields carry over between events.
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build()
        );
    }

    public static void trackServiceEvent(Service service, String category, String action, String label, long value) {
        getTracker(service).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build()
        );
    }


    private static Tracker getTracker(Service service) {
        return ((SelveZoApp) service.getApplication()).getTracker();
    }

    public static void trackAppEvent(SelveZoApp application, String category, String action, String label, long value) {
        application.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build()
        );
    }

    public static void setUserTrackingId(SelveZoApp application, Account account) {
        // "&uid" is the Measurement Protocol user-id parameter, so later hits from this shared
        // tracker carry the account's tracking id.
        application.getTracker().set("&uid", account.getTrackingId());
    }
}
