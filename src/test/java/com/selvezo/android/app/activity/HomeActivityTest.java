package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.fragment.HomeFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void signedOutLauncherOpensSignInScreen() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void signedInLauncherShowsHomeFeed() {
        TestEnv.signIn("alice@example.com", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.waitUntil("home feed", () -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFeedFragment);
        assertNotNull(home.findViewById(R.id.drawer_layout));
    }
}
