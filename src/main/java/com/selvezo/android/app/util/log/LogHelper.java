package com.selvezo.android.app.util.log;

import android.app.Application;

/**
 * Every call does nothing while enabled is false, so the logger must be initialised before any
 * other call has an effect.
 */
public class LogHelper {

    private static boolean enabled = true;

    public static void initLogger(Application application) {
        if (enabled) {
            c.a.a.a.c_2.a(application, new com.a.a.a_2());
        }
    }

    /**
     * Each null value is skipped on its own, so a null email still lets the id and username be
     * set.
     */
    public static void logUserDetails(String id, String username, String email) {
        if (enabled) {
            if (id != null) {
                com.a.a.a_2.b(id);
            }
            if (username != null) {
                com.a.a.a_2.c(username);
            }
            if (email != null) {
                com.a.a.a_2.d(email);
            }
        }
    }

    public static void logInfo(String info) {
        if (enabled) {
            com.a.a.a_2.a(info);
        }
    }

    public static void logException(Exception e) {
        if (enabled) {
            com.a.a.a_2.a(e);
        }
    }

}
