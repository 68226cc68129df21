/*
 * Drives the app's link routing and its web page screen under Robolectric, with a signed-in test
 * account and TestEnv's server. The first test builds HomeActivity from a launch link and keeps
 * that one controller. It then delivers each further link to the running activity through follow.
 * After each link it checks either the fragment now shown in home's content or the activity home
 * started, with BrowseScreens.open. The second test starts home from a link and inspects the
 * WebViewActivity it opens. The look and page helpers read back the extras put on the started
 * intent.
 */
package com.selvezo.android.app.browse;

import static com.selvezo.android.app.browse.BrowseScreens.content;
import static com.selvezo.android.app.browse.BrowseScreens.home;
import static com.selvezo.android.app.browse.BrowseScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LinkActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.NotificationsActivity;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.activity.WebViewActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.UserFragment;
import com.selvezo.android.app.fragment.dialog.FloatingMenuDialog;
import com.selvezo.android.app.fragment.feed.TrendingFeedFragment;
import com.selvezo.android.app.fragment.feed.UnansweredFeedFragment;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.request.BaseRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 23 and 22: links into the app (DeepLinkRouter) and web pages in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Built once, in the first test, from the launch link; follow reuses it so later links reach
     * the same running HomeActivity instead of a newly built one.
     */
    private ActivityController<HomeActivity> controller;

    /** A link followed while the home screen runs: it arrives through onNewIntent. */
    private HomeActivity follow(String link) {
        // newIntent hands the ACTION_VIEW intent to the activity that is already running, as a
        // link opened while the app is up would arrive; the parsed link is the intent's data.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The condition is already true, so the call only serves for the work TestEnv.waitUntil
        // lets run before its check, letting the new intent take effect before the activity is
        // read.
        TestEnv.waitUntil(link, () -> true);
        return controller.get();
    }

    @Test
    public void job23_everyRouteOpensItsScreen() {
        // The session has to exist before setup, because the launch link to myaccount is expected
        // to show this account's own profile, whose username is compared below.
        TestEnv.signIn("carol@example.com", "carol123");
        // a link that starts the app: routed from the launch intent, before the account is known
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/myaccount"))).setup();
        HomeActivity home = controller.get();
        // The profile fills in after the activity is set up, so the wait needs both the fragment
        // type and a created view before its username field can be read.
        TestEnv.waitUntil("own profile", () -> content(home) instanceof UserFragment && content(home).getView() != null);
        assertEquals("carol", ((TextView) content(home).getView().findViewById(R.id.usernameTextView)).getText().toString());

        // These three links only swap the fragment inside home: the trending feed, the unanswered
        // feed, and the own profile through the w2g scheme's me host.
        assertTrue(content(follow("http://app.example/look/trending")) instanceof TrendingFeedFragment);
        assertTrue(content(follow("http://app.example/look/unanswered/all")) instanceof UnansweredFeedFragment);
        assertTrue(content(follow("w2g://me")) instanceof UserFragment);
        // The upload link shows a dialog tagged upload on home's fragment manager instead of
        // changing the content.
        follow("http://app.example/upload");
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("upload") instanceof FloatingMenuDialog);
        // The content is kept before the brand link so the test can show that this link changes
        // nothing. Fragment equality is identity, so the same instance must still be shown, and no
        // activity may have been started.
        Fragment shown = content(home);
        follow("http://app.example/look/brand");
        assertEquals(shown, content(home));
        assertNull(shadowOf(home).getNextStartedActivity());

        // From here each link starts another activity, which open checks and returns; even the
        // dashboard link starts a new HomeActivity.
        open(follow("http://app.example/dashboard"), HomeActivity.class);
        open(follow("http://app.example/notifications"), NotificationsActivity.class);
        Tip2 tip = open(follow("http://app.example/link/206"), LinkActivity.class).getIntent().getParcelableExtra("EXTRA_TIP");
        assertEquals("http://app.example/link/206", tip.getLink().getUrl());
        // The last path segment of an s link, denim here, becomes the text of the search field.
        SearchActivity search = open(follow("http://app.example/s/denim"), SearchActivity.class);
        assertEquals("denim", ((TextView) search.findViewById(R.id.editText)).getText().toString());
        // The http look path and the w2g l shortcut must give the same LookActivity extra: a look
        // whose URL is BaseRequest.BASE_URL plus /look/101.
        assertEquals(BaseRequest.BASE_URL + "/look/101", look(follow("http://app.example/look/101")));
        assertEquals(BaseRequest.BASE_URL + "/look/101", look(follow("w2g://l/101")));
        // Both tag link forms must reach the tag screen; the wait needs the tag's list to show its
        // follower count before the tag name field is compared.
        for (String tagLink : new String[] {"http://app.example/tag/boho", "w2g://t/boho"}) {
            TagActivity tag = open(follow(tagLink), TagActivity.class);
            TestEnv.waitUntil(tagLink, () -> content(tag).getView() != null
                    && BrowseScreens.texts(tag.findViewById(R.id.listView)).contains("2 | followers"));
            assertEquals("boho", ((TextView) tag.findViewById(R.id.tagName)).getText().toString());
        }
        UserActivity user = open(follow("w2g://u/bob"), UserActivity.class);
        // The username is read only after the server has seen a GET for that user's profile.
        TestEnv.waitUntil("bob's profile", () -> TestEnv.server().requestCount("GET", "/v2/user/bob") > 0);
        assertEquals("bob", ((TextView) content(user).getView().findViewById(R.id.usernameTextView)).getText().toString());
        assertEquals("http://app.example/about", page(follow("http://app.example/about")));
        assertEquals("http://www.site.example/help/faq", page(follow("wheretoget://help/faq")));

        // the confirmation link of carol's email
        assertTrue(!SessionManager.getInstance().getAccount().isEmailConfirmed());
        // The email, with its @ encoded as %40, and the token travel as query parameters. The
        // account is only expected to flip to confirmed some time after the link is followed,
        // hence the wait instead of an immediate check.
        follow("http://app.example/myaccount/email-validation?email=carol%40example.com&token=carol-email-token");
        TestEnv.waitUntil("email confirmed", () -> SessionManager.getInstance().getAccount().isEmailConfirmed());
    }

    @Test
    public void job22_webViewActivityShowsThePage() {
        TestEnv.signIn("alice@example.com", "alice123");
        // BrowseScreens.home is given the launch intent here; a press page link has no screen of
        // its own, so it is expected to open a web page screen.
        HomeActivity home = home(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/press")));
        WebViewActivity web = open(home, WebViewActivity.class);
        // Both the fragment and its view may be missing on the first pass, so both are waited for;
        // the fragment's root view is then the WebView itself.
        TestEnv.waitUntil("page", () -> content(web) != null && content(web).getView() != null);
        WebView page = (WebView) content(web).getView();
        // Robolectric's shadow WebView records the last URL asked to load, so the launch link must
        // have been loaded unchanged. The page must also have JavaScript on and report the same
        // URL under url in its analytics params.
        assertEquals("http://app.example/press", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals("http://app.example/press", web.getAnalyticsParams().get("url"));
        // up leaves the page
        shadowOf(web).clickMenuItem(android.R.id.home);
        // clickMenuItem with android.R.id.home acts as the toolbar's up button.
        assertTrue(web.isFinishing());
    }

    /**
     * Returns the URL of the parcelable look found under EXTRA_LOOK_OK on the LookActivity the
     * link started.
     */
    private static String look(HomeActivity home) {
        return ((Look2) open(home, LookActivity.class).getIntent().getParcelableExtra("EXTRA_LOOK_OK")).getUrl();
    }

    /**
     * Returns the EXTRA_URL of the started WebViewActivity, so callers compare the routed address
     * and not what a page later loaded.
     */
    private static String page(HomeActivity home) {
        return open(home, WebViewActivity.class).getIntent().getStringExtra("EXTRA_URL");
    }
}
