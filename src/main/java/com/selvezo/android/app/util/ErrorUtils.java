package com.selvezo.android.app.util;

import android.util.Log;

import com.selvezo.android.app.util.log.Analytics;

/**
 * Records exceptions that the code catches and goes on after.
 */
public class ErrorUtils {

    private static final String TAG = "ErrorUtils";

    /**
     * Writes the exception to the log and hands it to the crash logger.
     */
    public static void logException(Exception e) {
        Log.w(TAG, "caught exception", e);
        Analytics.logException(e);
    }
}
