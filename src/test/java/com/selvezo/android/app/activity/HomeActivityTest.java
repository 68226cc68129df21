/*
 * Drives HomeActivity under Robolectric to check where a launch leads. Without a session the
 * launcher hands over to the sign-in screen and finishes; with one it shows the home feed fragment
 * in its container. The last test starts a signed-in launch that carries a view link. It then
 * checks the drawer contents, the push registration kept in shared preferences and on the test
 * server, and the routing of a link given at launch and of one delivered later through
 * onNewIntent.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.fragment.HomeFeedFragment;
import com.selvezo.android.app.model.DrawerMenuItem;
import com.selvezo.android.app.util.gcm.PushRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void signedOutLauncherOpensSignInScreen() {
        // Only create() runs, so the redirect and the finish must both happen during onCreate.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void signedInLauncherShowsHomeFeed() {
        TestEnv.signIn("alice@example.com", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test waits for the feed fragment to sit in the container rather than reading the
        // container right after setup.
        TestEnv.waitUntil("home feed", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFeedFragment);
        assertNotNull(home.findViewById(R.id.drawer_layout));
    }

    @Test
    public void job01_signedInLaunchBuildsDrawerRegistersPushAndRoutesLinks() {
        TestEnv.signIn("alice@example.com", "alice123");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/notifications"));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        HomeActivity home = controller.get();
        TestEnv.waitUntil("home feed", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFeedFragment);

        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        // Position 0 of the drawer adapter is the header row; building its view with no view to
        // reuse gives the signed-in user's name.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("alice", ((TextView) header.findViewById(R.id.username)).getText().toString());
        DrawerMenuItem last = (DrawerMenuItem) drawer.getAdapter().getItem(drawer.getAdapter().getCount() - 1);
        assertEquals(R.string.menu_logout, last.getTitleResId());

        assertEquals("the launch link is routed", NotificationsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences push = home.getSharedPreferences(PushRegistration.class.getSimpleName(), Context.MODE_PRIVATE);
        // The wait is on the stored registration id becoming non-empty; after that, exactly one
        // register call must have reached the server.
        TestEnv.waitUntil("push registered", () -> !push.getString("registration_id", "").isEmpty());
        assertEquals(1, TestEnv.server().requestCount("POST", "/v2/me/device/register"));

        // newIntent drives the running activity's onNewIntent, so this covers links that arrive
        // after launch.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("w2g://u/bob")));
        assertEquals("a link that arrives later is routed too", UserActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
