/*
 * Tests account creation from the sign-in screen's sign-up button onward. The user picks styles in
 * FollowTagsActivity, Next opens SignUpActivity carrying the picked tags, and there an email or
 * Facebook sign-up creates the account. The email route then shows a profile step for a username
 * and avatar. Each test rebuilds that chain activity by activity from the intents the app started.
 * It then checks the server's side through the app's own FollowingTagsRequest, using the access
 * token SessionManager holds after sign-up. Several tests assume the server lists exactly five
 * styles.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginResult;
import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.FacebookLoginFragment;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.request.tags.FollowingTagsRequest;
import com.selvezo.android.app.view.cell.FeatureItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 02-04: from the sign-in screen's "create an account" through the style picker to the new account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** The style picker as the sign-in screen opens it. */
    private FollowTagsActivity openStylePicker() {
        // Runs the same launcher-to-sign-in hand-off as SignInTest's setup, then follows the
        // sign-up button.
        Activity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        SignUpLoginActivity signIn = Robolectric.buildActivity(SignUpLoginActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        signIn.findViewById(R.id.signUpButton).performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        FollowTagsActivity picker = Robolectric.buildActivity(FollowTagsActivity.class, intent).setup().get();
        // Waits until five style cells are laid out. If a different number of styles is listed,
        // the wait never succeeds.
        TestEnv.waitUntil("styles listed", () -> tagCells(picker).size() == 5);
        return picker;
    }

    private static List<View> tagCells(FollowTagsActivity picker) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.listView);
        List<View> cells = new ArrayList<>();
        // Only counts child views the RecyclerView has laid out at the moment, not every adapter
        // item. Rows whose holder is not a FeatureItemViewHolder, such as any other row types, are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof FeatureItemViewHolder) {
                cells.add(list.getChildAt(i));
            }
        }
        return cells;
    }

    /** Picks every listed style and goes on with Next to the sign-up screen. */
    private SignUpActivity pickStylesAndGoOn() {
        FollowTagsActivity picker = openStylePicker();
        for (View cell : tagCells(picker)) {
            // Each click toggles one style. Every cell starts unpicked here, so all five end up
            // picked.
            cell.performClick();
        }
        picker.findViewById(R.id.buttonNext).performClick();
        // Builds SignUpActivity from the intent Next started, which carries the picked tags.
        return Robolectric.buildActivity(SignUpActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
    }

    /** Read back from the server through the app's own request. */
    private static int followedStyles(String user) {
        // Asks for page 1 of the user's followed tags, with the access token of the current
        // session. It therefore only works after a sign-up has stored a session.
        FollowingTagsRequest followed = new FollowingTagsRequest(TestEnv.server().getBaseUrl() + "/v2/user/" + user
                + "/following/tag", 1, SessionManager.getInstance().getAccessToken());
        // The request gets the RestTemplate the app's API service builds, so it is converted the
        // same way as in the app.
        followed.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        // loadDataFromNetwork runs synchronously on the test thread. Only the size of the first
        // page is counted.
        return followed.loadDataFromNetwork().getData().getList().size();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void signUpWithEmail(SignUpActivity signUp, String email, String password) {
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, password);
        signUp.findViewById(R.id.signUpButton).performClick();
    }

    @Test
    public void job02_pickFiveStylesThenNextOpensSignUp() {
        FollowTagsActivity picker = openStylePicker();
        View next = picker.findViewById(R.id.buttonNext);
        List<View> cells = tagCells(picker);
        // Four picks leave Next invisible. The fifth pick shows it, unpicking the fifth hides it
        // again, and the last click re-picks it, so five are picked before Next.
        for (int i = 0; i < 4; i++) {
            cells.get(i).performClick();
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        cells.get(4).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        cells.get(4).performClick();
        assertEquals("unpicking drops below five", View.INVISIBLE, next.getVisibility());
        cells.get(4).performClick();

        next.performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // The picked styles travel to SignUpActivity as a parcelable list under
        // EXTRA_SELECTED_TAGS.
        ArrayList<TagInfo2> tags = signUp.getParcelableArrayListExtra("EXTRA_SELECTED_TAGS");
        assertEquals(5, tags.size());
    }

    @Test
    public void job03_signUpWithEmailStoresSessionAndFollowsStyles() {
        SignUpActivity signUp = pickStylesAndGoOn();
        signUpWithEmail(signUp, "newbie@example.com", "secret99");

        // After a successful email sign-up, the same screen switches to its profile step rather
        // than starting another activity.
        TestEnv.waitUntil("profile step", () -> signUp.findViewById(R.id.profileStep).getVisibility() == View.VISIBLE);
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("newbie", ((EditText) signUp.findViewById(R.id.username)).getText().toString());
        assertEquals("the server's new account follows the picked styles", 5, followedStyles("newbie"));

        // leaving the profile step skips it: home opens
        signUp.onBackPressed();
        // Going back from the profile step starts HomeActivity instead of returning to the style
        // picker.
        assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job03_shortPasswordAndTakenEmailAreRefused() {
        SignUpActivity signUp = pickStylesAndGoOn();
        signUpWithEmail(signUp, "newbie@example.com", "abc");
        assertNotNull(((EditText) signUp.findViewById(R.id.password)).getError());
        // A three-letter password is refused on the device: the sign-up endpoint gets no request.
        assertEquals(0, TestEnv.server().requestCount("POST", "/v2/signup/classic"));

        // The same screen is reused with a valid password, but this email already has an account
        // on the server, so the refusal comes back from the server.
        signUpWithEmail(signUp, "alice@example.com", "secret99");
        TestEnv.waitUntil("refusal shown", () -> "this email address is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // A refused sign-up never reaches the profile step.
        assertEquals(View.GONE, signUp.findViewById(R.id.profileStep).getVisibility());
    }

    /** On the sign-up screen the Facebook button creates the account with the picked styles. */
    @Test
    public void job06_signUpWithFacebookFollowsPickedStyles() throws Exception {
        SignUpActivity signUp = pickStylesAndGoOn();
        FacebookLoginFragment fragment = (FacebookLoginFragment) signUp.getSupportFragmentManager()
                .findFragmentById(R.id.facebookContainer);
        // Unlike the sign-in test, the Facebook button is not clicked here. The registered
        // callback is given a successful result directly, with a token of its own.
        SignInTest.registeredFacebookCallback(fragment).onSuccess(new LoginResult(SignInTest.facebookToken("fb-new"),
                Collections.singleton("email"), Collections.<String>emptySet()));

        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        TestEnv.waitUntil("home opened", () -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // The name to look up is whatever the server gave the Facebook account, read back from the
        // session.
        assertEquals(5, followedStyles(SessionManager.getInstance().getUser().getName()));
    }

    @Test
    public void job04_finishSignUpWithUsernameAndAvatar() throws Exception {
        SignUpActivity signUp = pickStylesAndGoOn();
        signUpWithEmail(signUp, "newbie@example.com", "secret99");
        TestEnv.waitUntil("profile step", () -> signUp.findViewById(R.id.profileStep).getVisibility() == View.VISIBLE);

        signUp.findViewById(R.id.avatar).performClick();
        // The avatar tap starts a picker for a result. Its intent is kept so the reply can be
        // matched to it.
        Intent picker = shadowOf(signUp).getNextStartedActivityForResult().intent;
        File png = new File(signUp.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A few bytes are written to a file in the cache directory, which is then returned as
            // the picked image's URI.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        shadowOf(signUp).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        type(signUp, R.id.username, "newbie_style");
        signUp.findViewById(R.id.finishButton).performClick();

        // Finishing the sign-up screen marks that the username and avatar were sent and home was
        // started.
        TestEnv.waitUntil("home opened", () -> signUp.isFinishing());
        Intent home = shadowOf(signUp).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("newbie_style", SessionManager.getInstance().getUser().getName());
        // The stored image URL points under the server's upload path, which shows the avatar was
        // uploaded.
        assertTrue(SessionManager.getInstance().getUser().getImageUrl().contains("/img/upload/"));
    }

    @Test
    public void job04_takenUsernameIsRefused() {
        SignUpActivity signUp = pickStylesAndGoOn();
        signUpWithEmail(signUp, "newbie@example.com", "secret99");
        TestEnv.waitUntil("profile step", () -> signUp.findViewById(R.id.profileStep).getVisibility() == View.VISIBLE);

        type(signUp, R.id.username, "alice");
        signUp.findViewById(R.id.finishButton).performClick();
        EditText username = (EditText) signUp.findViewById(R.id.username);
        // The username is checked by the server, so the error appears only after the reply
        // arrives. The test therefore waits rather than asserting at once.
        TestEnv.waitUntil("refusal shown", () -> username.getError() != null);
        assertEquals("this username is already taken", username.getError().toString());
        assertFalse(signUp.isFinishing());
    }
}
