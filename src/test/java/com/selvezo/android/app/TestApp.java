package com.selvezo.android.app;

import android.content.Intent;
import android.content.ServiceConnection;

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

    /**
     * A device without Play services has no advertising-id service to bind (the ad SDK asks for it
     * through the application, also from threads an earlier test left running); Robolectric
     * would "bind" it with a null binder.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        if ("com.google.android.gms.ads.identifier.service.START".equals(service.getAction())) {
            return false;
        }
        return super.bindService(service, conn, flags);
    }
}
