package com.selvezo.android.app.util.invite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records that the app crashed, then hands the exception on so the platform's normal crash
 * handling still runs.
 */
class CrashFlagHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final SharedPreferences prefs;

    public CrashFlagHandler(final Thread.UncaughtExceptionHandler previousHandler, final Context context){
        prefs= context.getSharedPreferences("apprate_prefs", 0);
        this.previousHandler= previousHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // apply() is asynchronous and the process is about to die, so this write may not reach
        // disk.
        prefs.edit().putBoolean(SmsInvitePrompt.PREF_CRASH, true).apply();
        previousHandler.uncaughtException(thread, throwable);
    }

}
