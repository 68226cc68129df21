package com.selvezo.android.app.application;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selvezo.android.app.R;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.log.LogHelper;

/**
 * The application: it creates the preferences singleton and the crash logger that the rest of the
 * app reads through static accessors, and keeps the one analytics tracker.
 */
public class SelveZoApp extends Application {

    private static SelveZoApp instance;

    private Tracker tracker;

    /**
     * Null until the application has been created.
     */
    public static SelveZoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // SessionManager, PhotoHistory, FacebookPermissions and push handling read
        // AppPreferences.getInstance(), which stays null until this first call.
        AppPreferences.getInstance(this);
        LogHelper.initLogger(this);
        // AppEventsLogger.newLogger (drawer, search, follow events) needs the SDK set up first.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Created on first use, then every screen and service shares it.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return tracker;
    }

    /**
     * True when a test framework runs the app, i.e. when JUnit is on the class path; screens use
     * it to skip the tutorial overlay and the background blur.
     */
    public boolean isTestsRunning() {
        try {
            Class.forName("org.junit.Test", false, getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
