package com.selvezo.android.app;

import com.selvezo.android.app.application.SelveZoApp;

/**
 * The application under test: SelveZoApp itself, started the way a device starts it, after the
 * singletons of the previous test are cleared (a Robolectric sandbox keeps static fields between
 * tests) and before the API services are handed to Robolectric's bindService.
 */
public class TestApp extends SelveZoApp {

    @Override
    public void onCreate() {
        TestEnv.beforeApplication(this);
        super.onCreate();
        TestEnv.afterApplication(this);
    }
}
