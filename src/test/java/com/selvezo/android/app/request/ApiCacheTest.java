package com.selvezo.android.app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.request.feed.DashboardRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Job 67: the app's requests run through SpiceManager and WhereToGetApiService, whose file cache
 * keeps each answer under the request's cache key: within its expiry a cached answer is shown
 * without a new call. The home feed (DashboardRequest, cached 2 minutes) is the example.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCacheTest {

    private ActivityController<HomeActivity> running;

    @Before
    public void signIn() {
        TestEnv.signIn("alice@example.com", "alice123");
    }

    @After
    public void closeHome() {
        running.pause().stop().destroy();
    }

    private static int feedCalls() {
        return TestEnv.server().requestCount("GET", "/v2/me/feed");
    }

    /** The cached first page of the home feed (RoboSpice's file cache, written in the background). */
    private static File[] cachedFeeds() {
        String key = "_" + DashboardRequest.getCacheKey(SessionManager.getInstance().getAccessToken(), null);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "robospice-cache");
        File[] files = dir.listFiles((d, name) -> name.endsWith(key));
        return files == null ? new File[0] : files;
    }

    /** A launch of the app, the previous one closed; returns the home feed once it shows looks. */
    private RecyclerView launchHomeFeed() {
        if (running != null) {
            running.pause().stop().destroy();
        }
        running = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = running.get();
        TestEnv.waitUntil("home feed", () -> home.findViewById(R.id.listView) != null
                && ((RecyclerView) home.findViewById(R.id.listView)).getAdapter().getItemCount() > 3);
        return (RecyclerView) home.findViewById(R.id.listView);
    }

    @Test
    public void job67_secondLaunchWithinExpiryShowsTheCachedFeedWithoutACall() {
        launchHomeFeed();
        assertEquals(1, feedCalls());
        TestEnv.waitUntil("feed answer cached", () -> cachedFeeds().length == 1);

        // the second launch shows the feed, and the server saw no second call
        launchHomeFeed();
        assertEquals(1, feedCalls());
    }

    @Test
    public void job67_expiredCacheAndPullToRefreshCallTheServerAgain() throws Exception {
        launchHomeFeed();
        TestEnv.waitUntil("feed answer cached", () -> cachedFeeds().length == 1);
        // the answer is older than the feed's 2 minutes
        assertTrue(cachedFeeds()[0].setLastModified(System.currentTimeMillis() - 3 * 60 * 1000));
        launchHomeFeed();
        assertEquals(2, feedCalls());

        // pulling the list down always asks the server
        SwipeRefreshLayout pull = (SwipeRefreshLayout) running.get().findViewById(R.id.ptr_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        TestEnv.waitUntil("refreshed feed", () -> feedCalls() == 3 && !pull.isRefreshing());
    }
}
