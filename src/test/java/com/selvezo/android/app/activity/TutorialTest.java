/*
 * Tests the first-run tutorial HomeActivity shows over the home feed, and the overlay's pulse
 * animation. The tests run under a TestApp subclass that reports tests as not running, so
 * HomeActivity adds the tutorial fragment. Seen steps are stored in AppPreferences as hash codes
 * of their key strings. A later HomeActivity start reads them back and leaves those steps out, and
 * it adds no tutorial once all three keys are stored.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestApp;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.tutorial.PunchedOverlay;
import com.selvezo.android.app.util.tutorial.TutorialFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 11: the first-run tutorial over the home screen, which the app skips while tests run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TutorialTest.TutorialApp.class)
public class TutorialTest {

    /** The app as a user runs it: not under tests, so HomeActivity shows the tutorial. */
    public static class TutorialApp extends TestApp {
        @Override
        public boolean isTestsRunning() {
            // Reporting false here is what makes HomeActivity show the tutorial under test.
            return false;
        }
    }

    private static TutorialFragment launchHomeAndFindTutorial() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The action_expand view appearing is taken as the sign that the home feed has loaded.
        TestEnv.waitUntil("home feed", () -> home.findViewById(R.id.action_expand) != null);
        // Returns null when HomeActivity added no tutorial fragment.
        return (TutorialFragment) home.getSupportFragmentManager().findFragmentByTag("TUTORIAL_FRAGMENT");
    }

    private static String shownText(TutorialFragment tutorial) {
        return ((TextView) tutorial.getView().findViewById(R.id.tutorialTextView)).getText().toString();
    }

    @Test
    public void job11_tutorialStepsOverHomeAreRemembered() {
        TestEnv.signIn("alice@example.com", "alice123");
        TutorialFragment tutorial = launchHomeAndFindTutorial();
        // The upload step's text includes the signed-in user's name.
        TestEnv.waitUntil("upload step shown", () -> shownText(tutorial).contains("alice"));

        tutorial.getView().findViewById(R.id.buttonNext).performClick();
        // The key is stored as the String's hashCode, not the text itself.
        assertTrue(AppPreferences.getInstance().getTutorialKeys().contains("UPLOAD_BUTTON_KEY".hashCode()));

        // the next fresh start leaves the seen step out
        TutorialFragment next = launchHomeAndFindTutorial();
        TestEnv.waitUntil("step shown", () -> next.getView() != null && !shownText(next).isEmpty());
        assertEquals(-1, shownText(next).indexOf("alice"));
    }

    @Test
    public void job11_noTutorialOnceEveryStepWasSeen() {
        TestEnv.signIn("alice@example.com", "alice123");
        java.util.ArrayList<Integer> seen = new java.util.ArrayList<>();
        for (String key : new String[] {"UPLOAD_BUTTON_KEY", "LIKE_BUTTON", "WANT_TOGGLE_BUTTON"}) {
            seen.add(key.hashCode());
        }
        // With all three step keys stored as seen, HomeActivity adds no tutorial fragment.
        AppPreferences.getInstance().saveTutorialKeys(seen);
        assertNull(launchHomeAndFindTutorial());
    }

    @Test
    public void job11_pulseStoppedAndStartedAgainRunsOneChain() {
        int[] redraws = {0};
        // The anonymous subclass counts invalidate calls instead of drawing, so redraws measure
        // pulse steps.
        PunchedOverlay overlay = new PunchedOverlay(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                redraws[0]++;
            }
        };
        overlay.startPulse();
        shadowOf(Looper.getMainLooper()).idle();
        // the target is lost and found again within one 40 ms pulse step
        overlay.stopPulse();
        overlay.startPulse();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is reset after the first idle, so only the next 400 ms are measured.
        redraws[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // At 40 ms per step, 400 ms gives 400 / 40 = 10 redraws for one chain. A second chain left
        // running would give 20.
        assertEquals(10, redraws[0]);
    }
}
