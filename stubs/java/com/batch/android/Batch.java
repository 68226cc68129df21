// Stand-in for the Batch push SDK (com.batch.android:batch-sdk), which no registry here serves. Its
// push analytics calls are taken and nothing is sent.
package com.batch.android;

import android.content.Context;
import android.content.Intent;

public final class Batch {

    private Batch() {
    }

    public static final class Push {

        private Push() {
        }

        /**
         * Would copy Batch's own tracking data from the push intent to the notification's intent;
         * this stand-in has none to copy.
         */
        public static void appendBatchData(Intent from, Intent to) {
        }

        public static void onNotificationDisplayed(Context context, Intent intent) {
        }
    }
}
