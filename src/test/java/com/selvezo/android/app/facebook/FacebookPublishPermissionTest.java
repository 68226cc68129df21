/*
 * Checks, under Robolectric, the one-time prompt that asks for Facebook's publish permission after
 * a like or a want on a home feed card. Each test calls launchHome, taps a card toggle with
 * tapAndFindPrompt and reads the dialog fragment tagged ASK_PUBLISH_FACEBOOK. Accepting the prompt
 * must start the SDK's FacebookActivity for a result, and requestedPermissions reads the
 * permissions that login asks for. Every test must call launchHome, because closeHome pauses and
 * destroys the controller and then clears the SDK's current token.
 */
package com.selvezo.android.app.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Job 66: the first like, want or wish asks once, through ShareOnFacebookDialog, for Facebook's
 * publish permission; sharing runs to the Facebook SDK's login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPublishPermissionTest {

    /**
     * Home screen of the latest launch; closeHome and the relaunch in
     * job66_askedOnlyOnceAndIgnoreStartsNoLogin tear it down through this controller.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void openHomeFeed() {
        TestEnv.signIn("alice@example.com", "alice123");
    }

    /** The Facebook SDK keeps its token in a singleton that outlives the test. */
    @After
    public void closeHome() {
        controller.pause().stop().destroy();
        AccessToken.setCurrentAccessToken(null);
    }

    private void launchHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Waits until a card with a like button exists, so tapAndFindPrompt has a loaded feed to
        // scroll.
        TestEnv.waitUntil("a look card in the feed", () -> home.findViewById(R.id.button_like) != null);
    }

    /** Taps a toggle of the first feed card that has one (a like or a want), scrolled into view. */
    private DialogFragment tapAndFindPrompt(int toggleId) {
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.listView);
        // Scrolls to position 0, 1, 2 and so on, idling the main looper after each step so the
        // RecyclerView lays out the new rows, until a view with the toggle's id is attached.
        for (int i = 0; feed.findViewById(toggleId) == null; i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        feed.findViewById(toggleId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap showed no prompt; the later tests assert exactly that.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ASK_PUBLISH_FACEBOOK");
    }

    private void click(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> requestedPermissions(Intent login) throws Exception {
        // The login intent carries a bundle under this key whose "request" parcelable is the SDK's
        // login request; its getPermissions method is looked up and made accessible by reflection,
        // then called.
        Object request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        return (Set<String>) permissions.invoke(request);
    }

    @Test
    public void job66_firstLikeAsksForPublishPermissionThroughFacebookLogin() throws Exception {
        launchHome();
        DialogFragment prompt = tapAndFindPrompt(R.id.button_like);
        assertNotNull("publish prompt after the like", prompt);
        click(prompt, AlertDialog.BUTTON_POSITIVE);

        // The intent the positive button started for a result; if nothing was started this is null
        // and the next line throws.
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The login must ask for publish_actions alone, not together with read permissions.
        assertEquals(Collections.singleton("publish_actions"), requestedPermissions(login));
    }

    @Test
    public void job66_askedOnlyOnceAndIgnoreStartsNoLogin() {
        launchHome();
        // the first want asks; "ignore" starts no login
        DialogFragment prompt = tapAndFindPrompt(R.id.wantToggleButton);
        assertNotNull(prompt);
        // The negative button is the "ignore" choice.
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // a later like does not ask again, not even in a later launch
        assertNull(tapAndFindPrompt(R.id.button_like));
        controller.pause().stop().destroy();
        // A fresh launch shows that the "already asked" state outlives the activity instance.
        launchHome();
        assertNull(tapAndFindPrompt(R.id.button_like));
    }

    @Test
    public void job66_noPromptWhenTheFacebookTokenAlreadyCanPublish() {
        // A current token that already holds publish_actions, so the app has nothing to ask for.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-alice", com.facebook.FacebookSdk.getApplicationId(), "1",
                Arrays.asList("public_profile", "publish_actions"), null, null, null, null));
        launchHome();
        assertNull(tapAndFindPrompt(R.id.button_like));
    }
}
