// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry here
// serves. It takes the log and user calls and reports nothing; log lines go to logcat only.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.d(TAG, "exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }
}
