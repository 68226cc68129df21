/*
 * Decides when to show the SMS invite dialog and a separate header prompt, keeping every counter
 * in the smsinvite_prefs preferences. maybeShow is meant to be called once per launch, after the
 * chainable setters have set the thresholds. It counts launches, records the first-launch time,
 * and shows the dialog once both the launch count and the day threshold are met. Send and
 * never-remind stop all future dialogs, while remind-later and cancel restart the waiting period.
 * The header prompt keeps its own launch count, dismissal count and last-dismissal time.
 */
package com.selvezo.android.app.util.invite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.selvezo.android.app.activity.SmsInviteActivity;
import com.selvezo.android.app.fragment.dialog.SmsInviteDialog;
import com.selvezo.android.app.util.log.Analytics;

public class SmsInvitePrompt implements DialogInterface.OnCancelListener, SmsInviteDialog.SmsInviteListener {
    /**
     * Package-private so that CrashFlagHandler can write the same key.
     */
    static final String PREF_CRASH = "pref_app_has_crashed";
    private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
    private static final String PREF_SMS_COUNT = "number_of_launches";
    private static final String PREF_HEADER_NEVER_REMIND = "pref_header_never_remind";
    private static final String PREF_HEADER_DISMISS_COUNTER = "pref_header_dismiss_count";
    private static final String PREF_HEADER_COUNTER = "pref_header_launch_count";
    private static final String PREF_HEADER_LAST_DISMISSED_LAUNCH = "pref_header_last_launch";
    private static final String CAT_SMS = "SMS";
    private static final long MILLIS_PER_DAY = 86400000L;

    private final SharedPreferences prefs;
    private final FragmentActivity activity;
    private long minLaunchCount = 2;
    private long daysUntilPrompt = 2;
    private boolean showIfCrashed = true;
    /**
     * Defaults to 0, so unless it is set the never-remind option appears from the very first
     * dialog.
     */
    private int minSendOptionLaunches;


    public SmsInvitePrompt(FragmentActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("smsinvite_prefs", Context.MODE_PRIVATE);
    }

    public SmsInvitePrompt setMinLaunchCount(long minLaunchCount) {
        this.minLaunchCount = minLaunchCount;
        return this;
    }

    public SmsInvitePrompt setDaysUntilPrompt(long daysUntilPrompt) {
        this.daysUntilPrompt = daysUntilPrompt;
        return this;
    }

    public SmsInvitePrompt setShowIfCrashed(boolean showIfCrashed) {
        this.showIfCrashed = showIfCrashed;
        return this;
    }

    public void maybeShow() {
        boolean neverRemind = prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false);
        if (neverRemind) {
            return;
        }
        // CrashFlagHandler records the crash in "apprate_prefs", so the flag is read there.
        boolean hasCrashed = activity.getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE).getBoolean(PREF_CRASH, false);
        // A recorded crash blocks the prompt only when showIfCrashed is false.
        if (hasCrashed && !showIfCrashed) {
            return;
        }

        // The crash recorder is installed only when a crash should block future prompts.
        if (!showIfCrashed) {
            installCrashHandler();
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCH, date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= minLaunchCount) {
            // With the defaults of 2 launches and 2 days, and a first launch at time T, the dialog
            // can appear from the second launch at or after T + 172800000 ms.
            if (System.currentTimeMillis() >= date_firstLaunch + (daysUntilPrompt * MILLIS_PER_DAY)) {
                int smsDialogCount = prefs.getInt(PREF_SMS_COUNT,0);

                // smsDialogCount is the number of earlier showings. With minSendOptionLaunches set
                // to 3, showings 1 to 3 hide never-remind and the 4th shows it.
                showSendSmsDialog(smsDialogCount >=minSendOptionLaunches);
                editor.putInt(PREF_SMS_COUNT,smsDialogCount+1);
            }
        }
        // The launch count, the first-launch date and the showing counter are committed together
        // here.
        editor.commit();
    }

    private void installCrashHandler() {
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Prevents wrapping another CrashFlagHandler each time maybeShow runs.
        if (!(previousHandler instanceof CrashFlagHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashFlagHandler(previousHandler, activity));
        }
    }

    private void showSendSmsDialog(boolean showRemindNever) {
        SmsInviteDialog dialog = new SmsInviteDialog();
        dialog.setListener(this);
        dialog.setCancelListener(this);
        dialog.setShowNeverRemind(showRemindNever);
        dialog.show(activity.getSupportFragmentManager(), "sendSmsDialog");
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis());
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.commit();
    }

    @Override
    public void onSend() {
        // The event value is the number of times the dialog has been shown.
        Analytics.trackEvent(activity, CAT_SMS, "popup", "send", prefs.getInt(PREF_SMS_COUNT,0));
        SharedPreferences.Editor editor = prefs.edit();
        activity.startActivity(new Intent(activity, SmsInviteActivity.class));
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
        editor.commit();
    }

    @Override
    public void onRemindLater() {
        Analytics.trackEvent(activity, CAT_SMS, "popup", "later", prefs.getInt(PREF_SMS_COUNT,0));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis());
        editor.putLong(PREF_LAUNCH_COUNT, 0);
        editor.commit();
    }

    @Override
    public void onNeverRemind() {
        Analytics.trackEvent(activity, CAT_SMS, "popup", "never",prefs.getInt(PREF_SMS_COUNT,0));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
        editor.commit();
    }


    public SmsInvitePrompt setMinSendOptionLaunches(int minSendOptionLaunch) {
        this.minSendOptionLaunches = minSendOptionLaunch;
        return this;
    }
    /**
     * Returns early without counting once never-remind is set or after four dismissals (count
     * above 3). Otherwise it counts the call; the first call returns false, and later calls return
     * true unless a dismissal happened within the last 24 hours. With no dismissal the stored time
     * is 0, so the gap is always large enough.
     */
    public boolean shouldShowHeaderPrompt() {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean(PREF_HEADER_NEVER_REMIND, false) || prefs.getInt(PREF_HEADER_DISMISS_COUNTER,0) > 3) {
            return false;
        }
        // Read before the increment, so the first call sees 0.
        int counter = prefs.getInt(PREF_HEADER_COUNTER,0);
        editor.putInt(PREF_HEADER_COUNTER, counter + 1);
        editor.commit();
        if (counter >= 1) {
            long lastLoad = prefs.getLong(PREF_HEADER_LAST_DISMISSED_LAUNCH, 0);
            long diff = System.currentTimeMillis() - lastLoad;
            if (diff < MILLIS_PER_DAY) {
                return false;
            }
            return true;
        }
        // Never shown on the very first launch
        return false;
    }

    /**
     * Stores the dismissal time for the 24-hour gap and increases the count used by the
     * four-dismissal limit.
     */
    public void onHeaderDismissed() {
        int dismissCount = prefs.getInt(PREF_HEADER_DISMISS_COUNTER, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_HEADER_DISMISS_COUNTER, dismissCount + 1);
        editor.putLong(PREF_HEADER_LAST_DISMISSED_LAUNCH, System.currentTimeMillis());
        editor.commit();
    }

    public void onHeaderNeverRemind() {
           SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_HEADER_NEVER_REMIND, true);
        editor.commit();
    }

}
