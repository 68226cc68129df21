package com.selvezo.android.app.util.log;

import android.app.Activity;
import android.app.Service;

import com.google.android.gms.analytics.g;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.model.Account;

/**
 * Every tracker is taken from the SelveZoApp instance, so callers' application must be of that
 * class or the cast fails.
 */
public class GoogleAnalyticsTracker {

    public static void trackScreen(Activity activity, String appScreenClassName) {
        getTracker(activity).a(appScreenClassName);
        // A null screen name still sets the tracker field but sends no screen hit.
        if (appScreenClassName != null) {
            getTracker(activity).a((new com.google.android.gms.analytics.d_2.d_3()).a());
        }
    }

    private static g getTracker(Activity activity) {
        return ((SelveZoApp) activity.getApplication()).getTracker();
    }

    public static void trackEvent(Activity activity, String category, String action, String label, long value) {
        getTracker(activity).a(new com.google.android.gms.analytics.d_2.a_2()
                .a(category)
                .b(action)
                .c(label)
                .a(value)
                .a()
        );
    }

    public static void trackServiceEvent(Service service, String category, String action, String label, long value) {
        getTracker(service).a(new com.google.android.gms.analytics.d_2.a_2()
                .a(category)
                .b(action)
                .c(label)
                .a(value)
                .a()
        );
    }


    private static g getTracker(Service service) {
        return ((SelveZoApp) service.getApplication()).getTracker();
    }

    public static void trackAppEvent(SelveZoApp application, String category, String action, String label, long value) {
        application.getTracker().a(new com.google.android.gms.analytics.d_2.a_2()
                .a(category)
                .b(action)
                .c(label)
                .a(value)
                .a()
        );
    }

    /**
     * "&uid" is the Google Analytics user-id parameter; it stays on the tracker, so later hits
     * carry the account's tracking id.
     */
    public static void setUserTrackingId(SelveZoApp application, Account account) {
        application.getTracker().a("&uid", account.getTrackingId());
    }
}
