/*
 * Checks the prompts HomeActivity shows at launch and from the drawer: the rating dialog, the SMS
 * invite fragment that runs when the rating prompt does not show, and the feedback dialog's rate
 * and mail buttons. Each prompt keeps its launch count and first-launch time in its own shared
 * preferences, which counted() seeds before a launch. ratingDialog() picks the rating dialog out
 * by its message. Around each test a no-op default crash handler is installed and the previous one
 * restored, because the rating prompt records crashes through that handler.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12 and 13: the rate-the-app prompt at launch (else the SMS invite prompt) and feedback from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    private Thread.UncaughtExceptionHandler previousHandler;

    /** The prompt chains the process's crash handler; a stand-in one keeps the JVM's own out of it. */
    @Before
    public void signIn() {
        // The handler in place is kept so the After method can put it back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        TestEnv.signIn("alice@example.com", "alice123");
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Launches and days counted so far by a prompt (the rating prompt's or the SMS invite's). */
    private static void counted(String prefsName, long launches, long daysAgo) {
        // The first-launch time is moved back by whole days, so 2 days puts it 172,800,000 ms
        // before now; commit() writes it at once, before the launch reads it.
        prefs(prefsName).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    private static HomeActivity launchHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.waitUntil("home started", () -> true);
        return home;
    }

    /** The rating dialog, if this launch showed it. */
    private static AlertDialog ratingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other dialog, or one no longer showing, counts as no rating prompt.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The message prefix tells the rating dialog apart from other alert dialogs.
        return message.getText().toString().startsWith("If you like") ? (AlertDialog) dialog : null;
    }

    private static AlertDialog ratingDialogOfLaunch() {
        launchHome();
        return ratingDialog();
    }

    private static boolean smsInviteShown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("sendSmsDialog") != null;
    }

    @Test
    public void job12_ratingPromptOpensStorePage() {
        counted("apprate_prefs", 2, 2);
        counted("smsinvite_prefs", 3, 5);
        HomeActivity home = launchHome();

        AlertDialog dialog = ratingDialog();
        assertNotNull(dialog);
        assertFalse("the SMS invite waits while the rating prompt shows", smsInviteShown(home));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitUntil("click handled", () -> true);
        Intent store = shadowOf(home).getNextStartedActivity();
        // The positive button opens the store page for this app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());

        // rated: never asked again
        ShadowDialog.reset();
        assertNull(ratingDialogOfLaunch());
    }

    @Test
    public void job12_ratingPromptWaitsForLaunchesDaysAndNoCrash() {
        // first launch: too early for the rating prompt, so the SMS invite prompt runs
        counted("smsinvite_prefs", 3, 5);
        HomeActivity home = launchHome();
        assertNull(ratingDialog());
        assertTrue(smsInviteShown(home));
        // The rating prompt counted this launch starting from no stored count, so its count is now
        // 1.
        assertEquals(1, prefs("apprate_prefs").getLong("launch_count", 0));

        // enough launches, but not a day yet
        counted("apprate_prefs", 5, 0);
        // Five launches on the first day are not enough; the day condition must hold as well.
        assertNull(ratingDialogOfLaunch());

        // "later" starts the count again
        counted("apprate_prefs", 2, 2);
        AlertDialog dialog = ratingDialogOfLaunch();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestEnv.waitUntil("click handled", () -> true);
        // The neutral button resets the stored count to 0; the -1 default tells a reset apart from
        // a missing key.
        assertEquals(0, prefs("apprate_prefs").getLong("launch_count", -1));
        ShadowDialog.reset();

        // a crash, recorded by the handler the prompt installed, keeps the prompt away
        counted("apprate_prefs", 2, 2);
        // The default handler called here is the prompt's own chaining handler, which has replaced
        // the no-op one.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        assertNull(ratingDialogOfLaunch());
    }

    @Test
    public void job13_feedbackFromDrawerRatesOrMails() {
        HomeActivity home = launchHome();
        SessionTest.clickDrawerEntry(home, R.string.menu_feedback);
        TestEnv.waitUntil("feedback shown", () -> home.getSupportFragmentManager().findFragmentByTag("feedbackDialogFragment") != null);
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("feedbackDialogFragment")).getDialog();
        // The rate button leads to the same store page as the rating prompt.
        dialog.findViewById(R.id.button_rate).performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        SessionTest.clickDrawerEntry(home, R.string.menu_feedback);
        TestEnv.waitUntil("feedback shown again", () -> home.getSupportFragmentManager().findFragmentByTag("feedbackDialogFragment") != null);
        // The second open gives a new dialog, so it is read again from the fragment.
        dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("feedbackDialogFragment")).getDialog();
        dialog.findViewById(R.id.button_email).performClick();
        // The started intent wraps the mail intent, which is read from its EXTRA_INTENT extra.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hello@app.example", mail.getDataString());
        // The mail body names the signed-in user.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User: alice"));
    }
}
