/*
 * Runs the app's request classes against the test server in two ways. Some tests go through a
 * SpiceManager that is started before and stopped after each test, and the outcome lands in a
 * Result listener that TestEnv.waitUntil polls. Others use load, which calls the request directly
 * on the test thread and bypasses the manager. The checks cover the home feed, its paging and
 * parceling, the error path, sign-in and liking a look.
 */
package com.selvezo.android.app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.BaseActivity;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.Feed;
import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.feed.DashboardRequest;
import com.selvezo.android.app.response.ActionResponse;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.response.FeedResponse;
import com.selvezo.android.app.response.LookResponse;
import com.selvezo.android.app.response.MeResponse;
import com.selvezo.android.app.response.SignupResponse;

import android.os.Parcel;

import com.selvezo.android.app.model.Offset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The app's request classes against the stand-in server: through the app's own SpiceManager and
 * service into its listeners, and the server rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own manager bound to the
     * app's WhereToGetApiService.
     */
    private final SpiceManager spiceManager = new BaseActivity.ApiSpiceManager(WhereToGetApiService.class);

    @Before
    public void startSpiceManager() {
        // execute needs a started manager, so this runs before every test.
        spiceManager.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopSpiceManager() {
        spiceManager.shouldStop();
    }

    /** Captures what a screen's listener is handed. */
    private static class Result<T extends BaseResponse> extends BaseRequestListener<T> {
        /**
         * Exactly one of these two fields gets set, depending on whether the listener saw success
         * or failure.
         */
        T response;
        ApiError error;

        @Override
        public void onSuccess(T response) {
            this.response = response;
        }

        @Override
        public void notifyFailure(int resId, ApiError error) {
            // Only the ApiError is kept, so tests check the code it carries.
            this.error = error;
        }

        /**
         * Serves as the waitUntil condition: it becomes true once either callback has run.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    /**
     * Gives the request the service's RestTemplate and calls loadDataFromNetwork synchronously, so
     * any exception fails the test directly.
     */
    private static <T> T load(SpringAndroidSpiceRequest<T> request) throws Exception {
        request.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        return request.loadDataFromNetwork();
    }

    @Test
    public void homeFeedRequestThroughSpiceManagerYieldsFeedItems() {
        Result<FeedResponse> result = new Result<>();
        // A null offset asks for the first page of the feed.
        spiceManager.execute(new DashboardRequest(null, "alice-token"), result);
        TestEnv.waitUntil("home feed", result::done);

        assertNull(result.error);
        Feed feed = result.response.getData().getFeed();
        // The first page from the test server holds 10 items.
        assertEquals(10, feed.getList().size());
        assertNotNull(feed.getList().get(0).getType());
        assertNotNull(feed.getOffset());
    }

    @Test
    public void serverErrorReachesListenerAsApiError() {
        Result<MeResponse> result = new Result<>();
        // The server answers an unknown token with 401, and that reaches notifyFailure rather than
        // onSuccess.
        spiceManager.execute(new MeRequest("no-such-token"), result);
        TestEnv.waitUntil("error", result::done);

        assertNull(result.response);
        assertEquals(401, result.error.getCode());
    }

    @Test
    public void signInChecksThePassword() throws Exception {
        // A wrong password does not throw; it comes back as a response carrying a 403 error and no
        // data.
        SignupResponse wrong = load(new SignInRequest("alice@example.com", "wrong-password"));
        assertEquals(403, wrong.getError().getCode());
        assertNull(wrong.getData());

        SignupResponse right = load(new SignInRequest("alice@example.com", "alice123"));
        assertNull(right.getError());
        assertEquals("alice", right.getData().getUser().getUsername());
        assertNotNull(right.getData().getApplication_token());
    }

    @Test
    public void likeThroughItsActionUrlChangesCountAndFlipsTheAction() throws Exception {
        // LookRequest takes a full URL, so the server's base URL is prepended.
        String lookUrl = TestEnv.server().getBaseUrl() + "/v2/look/101";
        Action like = load(new LookRequest(lookUrl, "carol-token")).getData().getActions().getLike();
        // The like's starting state is read first, so the test holds either way: if it is done
        // with count 5, the undo URL is called and 4 is expected.
        boolean wasDone = like.isDone();
        int count = like.getCount();

        ActionResponse done = load(new ActionRequest(wasDone ? like.getUrlUndo() : like.getUrlDo(), "carol-token"));
        assertNull(done.getError());

        Look2 after = load(new LookRequest(lookUrl, "carol-token")).getData();
        assertEquals(!wasDone, after.getActions().getLike().isDone());
        assertEquals(wasDone ? count - 1 : count + 1, after.getActions().getLike().getCount());
    }

    @Test
    public void homeFeedPagesWithTheOffsetItGives() throws Exception {
        Feed first = load(new DashboardRequest(null, "alice-token")).getData().getFeed();
        // Passing the first page's offset back fetches the page that follows it.
        Feed second = load(new DashboardRequest(first.getOffset(), "alice-token")).getData().getFeed();

        // the feed runs from the newest item down: the next page starts where the first one ended
        String oldestOfFirst = first.getList().get(first.getList().size() - 1).getDate();
        assertFalse(second.getList().isEmpty());
        for (FeedItem item : second.getList()) {
            assertTrue(item.getDate() + " after " + oldestOfFirst, item.getDate().compareTo(oldestOfFirst) <= 0);
        }
        // The offset has to grow from one page to the next.
        assertTrue(second.getOffset().getOffset() > first.getOffset().getOffset());
    }

    @Test
    public void feedItemsOfEveryTypeSurviveAParcelRoundTrip() throws Exception {
        Set<FeedItem.Type> seen = new HashSet<>();
        Offset offset = null;
        // Three pages are walked, each using the previous page's offset, to meet more item types.
        for (int page = 0; page < 3; page++) {
            Feed feed = load(new DashboardRequest(offset, "alice-token")).getData().getFeed();
            for (FeedItem item : feed.getList()) {
                Parcel parcel = Parcel.obtain();
                item.writeToParcel(parcel, 0);
                // The parcel is rewound after writing; otherwise reading would start at its end.
                parcel.setDataPosition(0);
                FeedItem back = FeedItem.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                assertEquals(item.getType(), back.getType());
                // The rebuilt payload must be of the class the item's type names.
                assertEquals(item.getType().clazz, back.getPayload().getClass());
                seen.add(item.getType());
            }
            offset = feed.getOffset();
        }
        // At least one TAG_HAS_NEW_LOOK item must turn up within the three pages.
        assertTrue(seen.contains(FeedItem.Type.TAG_HAS_NEW_LOOK));
    }
}
