/*
 * Wraps the previous default uncaught-exception handler and records a crash flag in apprate_prefs
 * before handing the crash on, so that SmsInvitePrompt can stop prompting after a crash.
 */
package com.selvezo.android.app.util.invite;

import android.content.Context;
import android.content.SharedPreferences;

class CrashFlagHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;
    private final SharedPreferences prefs;

    public CrashFlagHandler(final Thread.UncaughtExceptionHandler previousHandler, final Context context){
        prefs= context.getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
        this.previousHandler= previousHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // commit() is synchronous, so this write reaches disk before the process dies.
        prefs.edit().putBoolean(SmsInvitePrompt.PREF_CRASH, true).commit();
        // Delegating after the flag is written keeps the previous crash handling running.
        previousHandler.uncaughtException(thread, throwable);
    }

}
