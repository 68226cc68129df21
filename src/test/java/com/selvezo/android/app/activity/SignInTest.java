/*
 * Tests the signed-out sign-in screen against the test server: email sign-in, Facebook sign-in and
 * password reset, each followed by its refused cases. Each test starts from the same screen, which
 * setup reaches by creating HomeActivity and starting whichever activity it launches. Success is
 * checked three ways: the home screen is started as a new task, SessionManager holds the expected
 * user, and the server's request counts match. Two static helpers fake the Facebook SDK's reply by
 * reaching the login callback through reflection, and SignUpTest reuses them.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;
import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.FacebookLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** Jobs 05-07: the signed-out screen the launcher opens: email sign-in, Facebook, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private SignUpLoginActivity screen;

    /** Starts where a signed-out user starts: the launcher's HomeActivity hands on to the sign-in screen. */
    @Before
    public void openSignInScreen() {
        // Only create() is run, which is enough for HomeActivity to start its follow-up screen
        // while signed out.
        Activity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Builds the sign-in screen from the very intent HomeActivity started, so any extras it
        // carries reach the screen. setup() takes it through to resumed and visible, so its
        // buttons can be clicked.
        screen = Robolectric.buildActivity(SignUpLoginActivity.class, next).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the first activity the given screen starts. The call fails inside TestEnv.waitUntil
     * if nothing is started.
     */
    private Intent waitForStartedActivity(Activity activity) {
        final Intent[] started = new Intent[1];
        // The intent is kept in the condition itself because Robolectric's getNextStartedActivity
        // removes it from the queue, so a second call afterwards would find nothing. A one-element
        // array is used because a lambda cannot assign to a local variable.
        TestEnv.waitUntil("a screen started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void assertOpensHomeInNewTask(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // Masks the flags down to these two, so other flags on the intent don't matter, while both
        // of these must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void job05_signInWithEmailOpensHome() {
        type(R.id.email, "bob@example.com");
        type(R.id.password, "bob12345");
        screen.findViewById(R.id.signInButton).performClick();

        assertOpensHomeInNewTask(waitForStartedActivity(screen));
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("bob", SessionManager.getInstance().getUser().getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void job05_wrongPasswordOrBadEmailIsRefused() {
        type(R.id.email, "bob@example");
        type(R.id.password, "bob12345");
        screen.findViewById(R.id.signInButton).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.email)).getError());
        // Zero requests show that the malformed email was caught on the device, before any sign-in
        // call.
        assertEquals(0, TestEnv.server().requestCount("POST", "/v2/signin/classic"));

        type(R.id.email, "bob@example.com");
        type(R.id.password, "wrong-password");
        screen.findViewById(R.id.signInButton).performClick();
        TestEnv.waitUntil("refusal shown", () -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // Null means the refused sign-in started no screen at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    /**
     * The Facebook button starts the SDK's login (its server is out of reach); the test then hands
     * the callback registered with the SDK the LoginResult the SDK would deliver.
     */
    @Test
    public void job06_signInWithFacebookOpensHome() throws Exception {
        FacebookLoginFragment fragment = (FacebookLoginFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.facebookContainer);
        screen.findViewById(R.id.facebookButtonVisible).performClick();
        // The SDK's FacebookActivity being started shows that the button began the SDK login. The
        // result is then delivered by hand below.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // A successful LoginResult with "email" granted and nothing declined. Calling onSuccess
        // runs the fragment's own handling, just as a real login would.
        registeredFacebookCallback(fragment).onSuccess(new LoginResult(facebookToken("fb-dave"),
                Collections.singleton("email"), Collections.<String>emptySet()));

        assertOpensHomeInNewTask(waitForStartedActivity(screen));
        assertEquals("dave", SessionManager.getInstance().getUser().getName());
        // After a successful login the visible Facebook button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.facebookButtonVisible).getVisibility());
    }

    @Test
    public void job07_resetForgottenPassword() {
        type(R.id.email, "carol@example.com");
        screen.findViewById(R.id.forgotPasswordButton).performClick();
        // The reset screen is started for a result. The same intent is passed back at
        // receiveResult, so Robolectric can match it to its request code.
        Intent reset = shadowOf(screen).getNextStartedActivityForResult().intent;

        ResetPasswordActivity resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        assertEquals("carol@example.com", ((EditText) resetScreen.findViewById(R.id.email)).getText().toString());
        resetScreen.findViewById(R.id.resetButton).performClick();

        // Finishing the reset screen is the sign that the request has completed.
        TestEnv.waitUntil("reset sent", resetScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(resetScreen).getResultCode());
        assertEquals(1, TestEnv.server().requestCount("POST", "/v2/retrievepassword"));
        // Hands the reset screen's RESULT_OK back to the sign-in screen by hand, because the two
        // activities were built separately.
        shadowOf(screen).receiveResult(reset, Activity.RESULT_OK, null);
        assertEquals(screen.getString(R.string.reset_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job07_unknownOrMalformedEmailIsNotReset() {
        screen.findViewById(R.id.forgotPasswordButton).performClick();
        // No email is typed first, so the reset screen opens with the sign-in screen's empty email
        // field.
        Intent reset = shadowOf(screen).getNextStartedActivityForResult().intent;
        ResetPasswordActivity resetScreen = Robolectric.buildActivity(ResetPasswordActivity.class, reset).setup().get();
        EditText email = (EditText) resetScreen.findViewById(R.id.email);

        email.setText("nobody");
        resetScreen.findViewById(R.id.resetButton).performClick();
        assertNotNull(email.getError());
        // A missing "@" is refused on the device: no reset request reaches the server.
        assertEquals(0, TestEnv.server().requestCount("POST", "/v2/retrievepassword"));

        email.setText("nobody@example.com");
        resetScreen.findViewById(R.id.resetButton).performClick();
        TestEnv.waitUntil("refusal shown", () -> "no account with this email address".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address is refused by the server, and the reset screen stays open.
        assertFalse(resetScreen.isFinishing());
    }

    // Facebook SDK -------------------------------------------------------------------------------

    static AccessToken facebookToken(String token) {
        // An SDK token made from just the given token string plus fixed app and user ids. The
        // remaining arguments are left null.
        return new AccessToken(token, "test-app", "fb-user", null, null, null, null, null);
    }

    /** The FacebookCallback that the fragment registered with LoginManager for its CallbackManager. */
    @SuppressWarnings("unchecked")
    static FacebookCallback<LoginResult> registeredFacebookCallback(FacebookLoginFragment fragment) throws Exception {
        // Reads the fragment's private callbackManager field. This depends on the fragment's field
        // name and on the SDK's internal CallbackManagerImpl layout.
        CallbackManager manager = (CallbackManager) field(fragment, "callbackManager");
        Map<Integer, CallbackManagerImpl.Callback> callbacks = (Map<Integer, CallbackManagerImpl.Callback>) field(manager, "callbacks");
        // The SDK keys its callbacks by request code. If nothing was registered for login, wrapper
        // is null and the next line throws NullPointerException.
        Object wrapper = callbacks.get(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
        // Only fields declared by the wrapper's own class are searched. The first one whose type
        // is a FacebookCallback is taken.
        for (Field f : wrapper.getClass().getDeclaredFields()) {
            if (FacebookCallback.class.isAssignableFrom(f.getType())) {
                f.setAccessible(true);
                return (FacebookCallback<LoginResult>) f.get(wrapper);
            }
        }
        throw new AssertionError("no Facebook callback registered");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass raises NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
