/*
 * Checks the signed-in session through HomeActivity. The first launch refreshes user and account
 * from the server, and an unconfirmed email can be sent again from the feed or from a dialog and
 * confirmed through a view link. Signing out from the drawer ends the session both locally and on
 * the server, so the next user starts clean. Helpers find and click drawer entries, scroll the
 * feed's RecyclerView to a wanted view, and read the server's state for a token through MeRequest,
 * outside the app's session. launchHome() returns only once the session manager holds an account.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.DrawerMenuItem;
import com.selvezo.android.app.request.MeRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.response.MeResponse;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.gcm.PushRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 08-10: the session once signed in: refresh, email confirmation, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The link stops after the token parameter name, so each test appends its own token, valid or
     * not.
     */
    private static final String VALIDATION_LINK = "http://app.example/myaccount/email-validation?email=carol%40example.com&token=";

    private static HomeActivity launchHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The launch's refresh fills in the account, so the helper waits for it before any test
        // reads it.
        TestEnv.waitUntil("account stored", () -> SessionManager.getInstance().getAccount() != null);
        return home;
    }

    /** The session's user and account as the server has them now, read through the app's own request. */
    private static MeResponse serverMe(String token) {
        MeRequest request = new MeRequest(token);
        request.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        // The request runs directly on the test thread, apart from the app's session, so its
        // result is the server's state for this token.
        return request.loadDataFromNetwork();
    }

    /** Clicks the drawer entry with this title, as the user does. */
    static void clickDrawerEntry(HomeActivity home, int titleResId) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Each adapter item is matched as a drawer entry by its title resource; the row's view is
        // built fresh, and its index is passed as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DrawerMenuItem) list.getAdapter().getItem(i)).getTitleResId() == titleResId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A missing entry fails the test with the entry's text.
        throw new AssertionError("no drawer entry " + home.getString(titleResId));
    }

    /** The first view with this id in the home feed's list, scrolling down to it once the feed shows. */
    private static View feedView(HomeActivity home, int id) {
        // A one-element array lets the lambda hand back the view it found, since a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        TestEnv.waitUntil("feed shows the view", () -> (found[0] = scrollTo(findList(home.getWindow().getDecorView()), id)) != null);
        return found[0];
    }

    private static View scrollTo(RecyclerView list, int id) {
        // A null list, while none is on screen yet, ends the loop at once, and the wait tries
        // again.
        for (int position = 0; list != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Idling the main looper lets the scroll lay out the row;
            // findViewHolderForAdapterPosition gives no holder for positions that are not laid
            // out.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        // Depth-first search for the first RecyclerView that is shown and has children, passing
        // over hidden or still empty lists.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void job08_firstHomeDisplayRefreshesUserAndAccount() {
        TestEnv.signIn("alice@example.com", "alice123");
        // Right after sign-in the account is still unknown; the home launch is what fetches it.
        assertNull(SessionManager.getInstance().getAccount());

        launchHome(null);
        assertEquals("alice@example.com", SessionManager.getInstance().getAccount().getEmail());
        assertEquals("Paris", SessionManager.getInstance().getUser().getCity());
        // A single request to the me endpoint fills in both the user and the account.
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/me"));

        // The account is also kept in AppPreferences for the next start.
        assertEquals("stored for the next start", "alice@example.com", AppPreferences.getInstance().getAccount().getEmail());
    }

    @Test
    public void job09_resendConfirmationFromFeedCardAndDialog() {
        TestEnv.signIn("carol@example.com", "carol123");
        HomeActivity home = launchHome(null);

        // The feed card's button sends the confirmation again, and a toast names the address.
        feedView(home, R.id.button).performClick();
        String sent = home.getString(R.string.confirmation_email_soon_inbox, "carol@example.com");
        TestEnv.waitUntil("resend confirmed", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TestEnv.server().requestCount("POST", "/v2/me/send-email-validation"));

        // adding a tip with an unconfirmed email asks for the confirmation first (ConfirmEmailDialog)
        feedView(home, R.id.text_likes).performClick();
        // The wait holds until the latest dialog carries the resend button, which tells the
        // confirm dialog apart from earlier dialogs.
        TestEnv.waitUntil("dialog shown", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.resendButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.resendButton).performClick();
        TestEnv.waitUntil("second resend", () -> TestEnv.server().requestCount("POST", "/v2/me/send-email-validation") == 2);
    }

    @Test
    public void job09_validationLinkConfirmsEmail() {
        TestEnv.signIn("carol@example.com", "carol123");
        launchHome(new Intent(Intent.ACTION_VIEW, Uri.parse(VALIDATION_LINK + "carol-email-token")));

        TestEnv.waitUntil("confirmed", () -> SessionManager.getInstance().getAccount().isEmailConfirmed());
        // The confirmation is checked both in the local session and on the server.
        assertTrue(serverMe(SessionManager.getInstance().getAccessToken()).getData().getAccount().isEmailConfirmed());
    }

    @Test
    public void job09_wrongValidationTokenIsRefused() {
        TestEnv.signIn("carol@example.com", "carol123");
        launchHome(new Intent(Intent.ACTION_VIEW, Uri.parse(VALIDATION_LINK + "forged")));

        TestEnv.waitUntil("refusal shown", () -> "invalid or expired validation link".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.getInstance().getAccount().isEmailConfirmed());
        // A forged token leaves the email unconfirmed in both places.
        assertFalse(serverMe(SessionManager.getInstance().getAccessToken()).getData().getAccount().isEmailConfirmed());
    }

    @Test
    public void job10_signOutFromDrawer() {
        TestEnv.signIn("bob@example.com", "bob12345");
        String token = SessionManager.getInstance().getAccessToken();
        // A social-login access token is set so the test can see sign-out clear it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-bob", "test-app", "fb-user", null, null, null, null, null));
        HomeActivity home = launchHome(null);
        SharedPreferences push = home.getSharedPreferences(PushRegistration.class.getSimpleName(), Context.MODE_PRIVATE);
        // Push registration must be finished before sign-out, so there is a registration to undo.
        TestEnv.waitUntil("push registered", () -> !push.getString("registration_id", "").isEmpty());

        clickDrawerEntry(home, R.string.menu_logout);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
        // Sign-out leaves the stored registration id as an empty string, not a missing key, hence
        // the null default.
        assertEquals("", push.getString("registration_id", null));
        TestEnv.waitUntil("server session ended", () -> TestEnv.server().requestCount("DELETE", "/v2/me/device/register") == 1);
        // Once the session has ended on the server, the old token is rejected with 401.
        assertEquals(401, serverMe(token).getError().getCode());
    }

    @Test
    public void job10_nextUserSignedInGetsOwnAccount() {
        TestEnv.signIn("carol@example.com", "carol123");
        HomeActivity home = launchHome(null);
        clickDrawerEntry(home, R.string.menu_logout);

        // The sign-in screen is built from the intent that sign-out started, then filled in and
        // submitted as a user would.
        SignUpLoginActivity signIn = Robolectric.buildActivity(SignUpLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) signIn.findViewById(R.id.email)).setText("bob@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("bob12345");
        signIn.findViewById(R.id.signInButton).performClick();
        TestEnv.waitUntil("signed in", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        // The home launch is built from the intent the sign-in screen started after it succeeded.
        launchHome(shadowOf(signIn).getNextStartedActivity());

        assertEquals("bob@example.com", SessionManager.getInstance().getAccount().getEmail());
        // The account is the new user's own, already confirmed, not the previous user's
        // unconfirmed one.
        assertTrue(SessionManager.getInstance().getAccount().isEmailConfirmed());
    }
}
