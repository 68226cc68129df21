package com.selvezo.android.app.util.invite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.selvezo.android.app.R;

/**
 * Asks the user to rate the app in the store, once the app has been launched often enough over
 * enough days. Counters live in "apprate_prefs", where CrashFlagHandler also records a crash.
 */
public class RatingPrompt implements DialogInterface.OnCancelListener {
    private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
    private static final long MILLIS_PER_DAY = 86400000L;

    private final Activity activity;
    private final SharedPreferences prefs;
    private long minLaunchCount = 2;
    private long daysUntilPrompt = 2;
    private boolean showIfCrashed = true;

    public RatingPrompt(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE);
    }

    public RatingPrompt setMinLaunchCount(long minLaunchCount) {
        this.minLaunchCount = minLaunchCount;
        return this;
    }

    public RatingPrompt setDaysUntilPrompt(long daysUntilPrompt) {
        this.daysUntilPrompt = daysUntilPrompt;
        return this;
    }

    public RatingPrompt setShowIfCrashed(boolean showIfCrashed) {
        this.showIfCrashed = showIfCrashed;
        return this;
    }

    /**
     * Called once per launch: counts the launch and shows the rating dialog once the launch count
     * and the days since the first counted launch are both reached. Never shows again after "rate"
     * or "no thanks", nor, when showIfCrashed is false, after a recorded crash. Returns whether the
     * dialog was shown.
     */
    public boolean maybeShow() {
        if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return false;
        }
        if (!showIfCrashed) {
            if (prefs.getBoolean(SmsInvitePrompt.PREF_CRASH, false)) {
                return false;
            }
            installCrashHandler();
        }

        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launchCount);
        long firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch);
        }
        editor.commit();

        boolean show = launchCount >= minLaunchCount
                && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * MILLIS_PER_DAY;
        if (show) {
            showRatingDialog();
        }
        return show;
    }

    private void installCrashHandler() {
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previousHandler instanceof CrashFlagHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashFlagHandler(previousHandler, activity));
        }
    }

    private void showRatingDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_prompt_title)
                .setMessage(activity.getString(R.string.rating_prompt_message, activity.getString(R.string.app_name)))
                .setPositiveButton(R.string.rating_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        neverShowAgain();
                        openStorePage();
                    }
                })
                .setNeutralButton(R.string.rating_prompt_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindLater();
                    }
                })
                .setNegativeButton(R.string.rating_prompt_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        neverShowAgain();
                    }
                })
                .setOnCancelListener(this)
                .show();
    }

    /**
     * The store app's page for this package, or the store's web page where no store app is
     * installed.
     */
    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Cancelling is taken as "later".
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        remindLater();
    }

    /**
     * The launch count and the waiting period both start again.
     */
    private void remindLater() {
        prefs.edit()
                .putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis())
                .putLong(PREF_LAUNCH_COUNT, 0)
                .commit();
    }

    private void neverShowAgain() {
        prefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
    }
}
