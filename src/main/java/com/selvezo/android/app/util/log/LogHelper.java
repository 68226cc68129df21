/*
 * Wraps Crashlytics. initLogger starts Fabric with a Crashlytics kit, and the log methods forward
 * to Crashlytics only while enabled is true.
 */
package com.selvezo.android.app.util.log;

import android.app.Application;

public class LogHelper {

    /**
     * Private and never reassigned in this class, so each check passes.
     */
    private static boolean enabled = true;

    public static void initLogger(Application application) {
        if (enabled) {
            io.fabric.sdk.android.Fabric.with(application, new com.crashlytics.android.Crashlytics());
        }
    }

    public static void logUserDetails(String id, String username, String email) {
        if (enabled) {
            // Each detail is set only when it is non-null; null values are skipped rather than
            // passed on to Crashlytics.
            if (id != null) {
                com.crashlytics.android.Crashlytics.setUserIdentifier(id);
            }
            if (username != null) {
                com.crashlytics.android.Crashlytics.setUserName(username);
            }
            if (email != null) {
                com.crashlytics.android.Crashlytics.setUserEmail(email);
            }
        }
    }

    public static void logInfo(String info) {
        if (enabled) {
            com.crashlytics.android.Crashlytics.log(info);
        }
    }

    public static void logException(Exception e) {
        if (enabled) {
            // Recorded as a non-fatal exception; nothing is thrown.
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

}
