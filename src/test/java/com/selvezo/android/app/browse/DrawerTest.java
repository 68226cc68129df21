/*
 * Checks HomeActivity's navigation drawer with Robolectric and TestEnv's server. Each test signs
 * in through BrowseScreens.home and picks entries with select. It then reads either home's content
 * fragment or the activity home started, checked with open. Entries that stay inside home swap the
 * content fragment and show the toolbar. Others start search, settings or notifications, or show
 * the feedback dialog, while home keeps its feed. The forum and FAQ entries load into a
 * WebViewFragment whose WebView client the tests call by hand. The webView helper asserts that
 * fragment before handing back its view.
 */
package com.selvezo.android.app.browse;

import static com.selvezo.android.app.browse.BrowseScreens.content;
import static com.selvezo.android.app.browse.BrowseScreens.home;
import static com.selvezo.android.app.browse.BrowseScreens.loadedList;
import static com.selvezo.android.app.browse.BrowseScreens.open;
import static com.selvezo.android.app.browse.BrowseScreens.position;
import static com.selvezo.android.app.browse.BrowseScreens.rows;
import static com.selvezo.android.app.browse.BrowseScreens.scrollToEnd;
import static com.selvezo.android.app.browse.BrowseScreens.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.NotificationsActivity;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.activity.settings.SettingsActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.BrowseFragment;
import com.selvezo.android.app.fragment.HomeFeedFragment;
import com.selvezo.android.app.fragment.UserFragment;
import com.selvezo.android.app.fragment.WebViewFragment;
import com.selvezo.android.app.fragment.dialog.FeedbackDialog;
import com.selvezo.android.app.fragment.feed.UnansweredFeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 14, 17 and 21: the home screen's drawer and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void job14_drawerEntriesOpenTheirScreens() {
        HomeActivity home = home("alice@example.com", "alice123");
        // the header: alice with her 4 unread notifications, fetched on the first display
        TextView badge = (TextView) home.findViewById(R.id.nb_notifications);
        // The wait retries until the count has been fetched; contentEquals compares the TextView's
        // CharSequence as it is, without a toString.
        TestEnv.waitUntil("unread badge", () -> "4".contentEquals(badge.getText()));
        assertEquals("alice", ((TextView) home.findViewById(R.id.username)).getText().toString());

        // Selecting 0 shows the signed-in user's profile in home's content; the later calls pass
        // menu string ids.
        select(home, 0);
        assertTrue(content(home) instanceof UserFragment);
        select(home, R.string.menu_home_feed);
        assertTrue(content(home) instanceof HomeFeedFragment);
        select(home, R.string.menu_browse);
        // Browse starts SearchActivity instead of changing home; its explore fragment comes later,
        // so it is waited for.
        SearchActivity search = open(home, SearchActivity.class);
        TestEnv.waitUntil("explore", () -> content(search) instanceof BrowseFragment);
        select(home, R.string.menu_settings);
        open(home, SettingsActivity.class);
        // Feedback shows a dialog tagged feedbackDialogFragment over home rather than starting a
        // screen.
        select(home, R.string.menu_feedback);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("feedbackDialogFragment") instanceof FeedbackDialog);
        // the entries that open another screen leave the home feed selected
        assertTrue(content(home) instanceof HomeFeedFragment);

        // Tapping the unread badge in the header is a second way into the notifications screen.
        home.findViewById(R.id.nb_notifications).performClick();
        open(home, NotificationsActivity.class);
    }

    @Test
    public void job14_backFromAnEntryReturnsToTheHomeFeedAndInviteNeedsTelephony() {
        HomeActivity home = home("alice@example.com", "alice123");
        // position gives -1 for an entry that is not in the drawer: invite must be absent here,
        // and the test name ties it to telephony.
        assertEquals(-1, position(home, R.string.menu_invite));
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The toolbar stays hidden on the home feed and shows with the entry's title once latest
        // requests is picked; back must undo both.
        assertEquals(View.GONE, toolbar.getVisibility());
        select(home, R.string.menu_latest_request);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("Latest requests", toolbar.getTitle().toString());
        // The home feed comes back only after back is handled, so it is waited for before the
        // toolbar is checked again.
        home.onBackPressed();
        TestEnv.waitUntil("home feed", () -> content(home) instanceof HomeFeedFragment);
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void job17_latestRequestsShowTheLooksStillWaitingForATip() {
        HomeActivity home = home("alice@example.com", "alice123");
        select(home, R.string.menu_latest_request);
        // The latest requests entry must put an UnansweredFeedFragment in home's content; the cast
        // fails on any other fragment.
        UnansweredFeedFragment unanswered = (UnansweredFeedFragment) content(home);
        RecyclerView list = loadedList(unanswered);
        // Exactly one needanswer GET after the first load, counted before scrolling asks for the
        // next page.
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/needanswer"));
        // look 105 is wanted and has no tip yet: the one look of the server's list (whose next page comes empty)
        scrollToEnd(list);
        // Expected rows: an empty padding header, then a single want card with its texts joined by
        // slashes, and nothing after it once the empty next page has come back.
        assertEquals("[PaddingHeaderViewHolder: , WantViewHolder: Posted by alice | 2024/05/05 / Want / Post a tip / Like / 0 likes / Share]",
                rows(list).toString());
    }

    @Test
    public void job21_forumAndFaqOpenInsideHome() {
        HomeActivity home = home("alice@example.com", "alice123");
        select(home, R.string.menu_forum);
        // The forum URL carries webview=1 and the session's access token, read from SessionManager
        // when the assertion runs, so the loaded URL must match the current session exactly.
        assertEquals("https://app.example/forum?webview=1&token=" + SessionManager.getInstance().getAccessToken(),
                shadowOf(webView(home)).getLastLoadedUrl());
        // no search on web pages
        home.supportInvalidateOptionsMenu();
        // After the menu is invalidated, this always-true wait lets the rebuild run before the
        // search item's visibility is read.
        TestEnv.waitUntil("menu", () -> true);
        assertFalse(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).isVisible());
        select(home, R.string.menu_faq);
        // The FAQ replaces the forum page: its URL carries webview=1 but no token.
        assertEquals("http://app.example/faq?webview=1", shadowOf(webView(home)).getLastLoadedUrl());
        assertTrue(webView(home).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void job21_linksOfThePageMailOrLoadInPlace() {
        HomeActivity home = home("alice@example.com", "alice123");
        select(home, R.string.menu_faq);
        WebView web = webView(home);
        // The progress bar shows while a page loads; Robolectric loads nothing, so the client's
        // onPageFinished is called by hand to end the load and hide it.
        View progress = home.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowWebView page = shadowOf(web);
        page.getWebViewClient().onPageFinished(web, "http://app.example/faq?webview=1");
        assertEquals(View.GONE, progress.getVisibility());
        // a mailto link goes to the mail app
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:hello@app.example"));
        // shouldOverrideUrlLoading returned true for the mailto link, and the intent started from
        // home wraps the mail intent in EXTRA_INTENT: a SENDTO whose data is the whole mailto
        // address.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hello@app.example", mail.getDataString());
        // any other link loads in the same view, with the progress shown again
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/faq/2"));
        // Any other link is kept in the same view, so the shadow's last loaded URL changes and the
        // progress bar comes back.
        assertEquals("http://app.example/faq/2", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Only a substring of the full user agent string is checked, the WTGAPP/android/mobile/
        // marker.
        assertTrue(web.getSettings().getUserAgentString().contains("WTGAPP/android/mobile/"));
    }

    /**
     * Fails the test unless home's content is a WebViewFragment, then returns that fragment's root
     * view cast to WebView.
     */
    private static WebView webView(HomeActivity home) {
        assertTrue(content(home) instanceof WebViewFragment);
        return (WebView) content(home).getView();
    }
}
