/*
 * Checks the home screen's My feed and Trending tabs and the ads placed in the feed, against
 * TestEnv's server. Each test signs in with BrowseScreens.home, takes a tab's fragment with tab,
 * and waits for its list with loadedList. rows then renders each row as its holder class and texts
 * for searching or comparing. Paging is checked by scrolling to the end and counting GETs to the
 * feed paths. Private state the tests drive is reached by reflection: the refresh listener, and
 * the adapter's and holders' ad fields.
 */
package com.selvezo.android.app.browse;

import static com.selvezo.android.app.browse.BrowseScreens.home;
import static com.selvezo.android.app.browse.BrowseScreens.loadedList;
import static com.selvezo.android.app.browse.BrowseScreens.rows;
import static com.selvezo.android.app.browse.BrowseScreens.scrollToEnd;
import static com.selvezo.android.app.browse.BrowseScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAdsManager;
import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.fragment.feed.MyFeedFragment;
import com.selvezo.android.app.fragment.feed.TrendingFeedFragment;
import com.selvezo.android.app.request.ValidationEmailRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.view.cell.AdmobAdViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Jobs 15, 16 and 69: the home screen's "My feed" and "Trending" tabs, and the ads in the feed. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void job15_myFeedShowsEveryItemTypeTheServerSends() {
        HomeActivity home = home("alice@example.com", "alice123");
        RecyclerView feed = loadedList(tab(home, MyFeedFragment.class));
        scrollToEnd(feed);
        // Rows are joined with newlines and each card is searched with a leading newline, so a
        // card matches only at the start of a row, never inside another row's text; the first row,
        // the padding header, can never match this way.
        String shown = String.join("\n", rows(feed));
        // one card per server type: merged looks, likes, tag looks and tips, brand products,
        // wishes, tips, replies, wants, sponsored posts
        for (String card : Arrays.asList("MosaicViewHolder: 2 new looks in summer", "MosaicViewHolder: carol liked 2 looks",
                "WantViewHolder: New look in boho", "TipsPagerViewHolder: 2 new tips in summer",
                "MosaicViewHolder: acme added 2 new products", "WishlistViewHolder: New tip in summer",
                "TipsPagerViewHolder: carol wished 2 items", "WishlistViewHolder: bob posted a tip",
                "CommentsViewHolder: carol posted 2 replies", "WishlistViewHolder: bob wished this item",
                "WantViewHolder: bob wants 2 items: jewels, dress", "SponsoredCardViewHolder: acme | Sponsored",
                "CommentViewHolder: bob replied to a tip", "WantViewHolder: carol wants the jeans",
                "TipsPagerViewHolder: bob posted 2 tips", "TipsPagerViewHolder: bob liked this look",
                "BuyViewHolder: acme added a new product", "AdViewHolder", "AdmobAdViewHolder")) {
            assertTrue(card + " missing in\n" + shown, shown.contains("\n" + card));
        }
    }

    @Test
    public void job15_scrollingAsksForTheNextPagesUntilAnEmptyOne() {
        HomeActivity home = home("alice@example.com", "alice123");
        RecyclerView feed = loadedList(tab(home, MyFeedFragment.class));
        // padding header, 10 items, load-more row
        assertEquals(12, feed.getAdapter().getItemCount());
        // Only one feed request before scrolling: the first page comes with the screen.
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/me/feed"));
        scrollToEnd(feed);
        // pages of 10, 10 and 3 items, each after the last one's offset (no item twice), then an
        // empty page that removes the load-more row
        assertEquals(4, TestEnv.server().requestCount("GET", "/v2/me/feed"));
        // 1 + 23 is the padding header plus all 23 items of the three non-empty pages, with no
        // load-more row left.
        assertEquals(1 + 23, feed.getAdapter().getItemCount());
        // Scrolling back to the top and to the end again must not ask for a fifth page once an
        // empty page has ended paging. The always-true wait lets the scrolls' work run before the
        // count is checked again.
        feed.scrollToPosition(0);
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        TestEnv.waitUntil("idle", () -> true);
        assertEquals(4, TestEnv.server().requestCount("GET", "/v2/me/feed"));
    }

    @Test
    public void job15_swipeToRefreshLoadsTheFeedAgain() throws Exception {
        HomeActivity home = home("carol@example.com", "carol123");
        MyFeedFragment tab = tab(home, MyFeedFragment.class);
        RecyclerView feed = loadedList(tab);
        scrollToEnd(feed);
        // For this unconfirmed account the first card after the padding header is the
        // confirm-email card, which the refresh must drop.
        assertTrue(rows(feed).get(1).startsWith("ConfirmEmailViewHolder: Please confirm your email"));
        // carol confirms her address from her mail; pulling the feed down loads it again
        ValidationEmailRequest confirm = new ValidationEmailRequest("carol@example.com", "carol-email-token");
        confirm.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        confirm.loadDataFromNetwork();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.getView().findViewById(R.id.ptr_layout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling its
        // onRefresh runs the same code a pull-down gesture would, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // the first page again, now without the card (7 items), and the load-more row back
        TestEnv.waitUntil("reloaded feed", () -> feed.getAdapter().getItemCount() == 1 + 7 + 1);
        // Three feed requests in all, the refresh's being the last.
        assertEquals(3, TestEnv.server().requestCount("GET", "/v2/me/feed"));
        assertTrue(rows(feed).get(1), rows(feed).get(1).startsWith("MosaicViewHolder: acme added 2 new products"));
        // The refresh indicator must be cleared once the reload is done.
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void job16_trendingTabShowsTheTrendingLooks() {
        HomeActivity home = home("alice@example.com", "alice123");
        assertFirstCardBelowTheTabs(home, loadedList(tab(home, MyFeedFragment.class)));
        // The Trending tab is found in the tab strip by its visible text and clicked as a user tap
        // would.
        View trendingTab = BrowseScreens.withText(home.findViewById(R.id.slidingTabLayout), "Trending");
        trendingTab.performClick();
        RecyclerView trending = loadedList(tab(home, TrendingFeedFragment.class));
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/trending"));
        assertFirstCardBelowTheTabs(home, trending);
        List<String> rows = rows(trending);
        // One trending GET gives a page of 10, so the rows are the padding header, 10 cards and
        // the load-more row; the view pager must end on index 1.
        assertEquals(1 + 10 + 1, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("TipsPagerViewHolder: Trending look by alice"));
        assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /** The unscrolled feed's first card (after its padding header) starts below the toolbar and tab strip. */
    private static void assertFirstCardBelowTheTabs(HomeActivity home, RecyclerView feed) {
        View tabs = home.findViewById(R.id.slidingTabLayout);
        int[] tabsAt = new int[2];
        int[] cardAt = new int[2];
        // Compares y positions in the window: the card at adapter position 1 must start at or
        // below the tab strip's bottom edge. With the tabs at y 200 and 48 high, the card must be
        // at y 248 or more. findViewHolderForAdapterPosition returns null for a card that is not
        // laid out, which would throw here.
        tabs.getLocationInWindow(tabsAt);
        feed.findViewHolderForAdapterPosition(1).itemView.getLocationInWindow(cardAt);
        assertTrue(cardAt[1] + " < " + (tabsAt[1] + tabs.getHeight()), cardAt[1] >= tabsAt[1] + tabs.getHeight());
    }

    @Test
    public void job69_adsInTheFeedFillNothingAndTheFeedGoesOn() throws Exception {
        HomeActivity home = home("alice@example.com", "alice123");
        RecyclerView feed = loadedList(tab(home, MyFeedFragment.class));
        scrollToEnd(feed);
        List<String> rows = rows(feed);
        // Audience Network's slot after 8 items: the SDK has no ad to give, the card stays empty
        // and the next card follows
        int audience = rows.indexOf("AdViewHolder: ");
        // The Audience Network slot renders as AdViewHolder with empty text, hence the trailing
        // space. Index 9 is the padding header plus eight items. Its ad_unit container must have
        // no children, and the adapter's NativeAdsManager, read by reflection, must report nothing
        // loaded.
        assertEquals(9, audience);
        assertTrue(rows.get(audience + 1).startsWith("CommentsViewHolder: carol posted 2 replies"));
        assertEquals(0, ((ViewGroup) BrowseScreens.row(feed, audience).findViewById(R.id.ad_unit)).getChildCount());
        assertFalse(((NativeAdsManager) field(feed.getAdapter(), "adsManager")).isLoaded());
        // the ADMOB_AD item: the AdMob view of the placeholder unit stays out until AdMob reports an ad
        int admob = rows.indexOf("AdmobAdViewHolder: ");
        // The AdMob cell's item view has no child yet; the AdMob view sits in the holder's adView
        // field.
        assertTrue(rows.get(admob + 1).startsWith("TipsPagerViewHolder: bob posted 2 tips"));
        AdmobAdViewHolder holder = (AdmobAdViewHolder) feed.getChildViewHolder(BrowseScreens.row(feed, admob));
        assertEquals(0, ((ViewGroup) holder.itemView).getChildCount());
        // The AdMob view and its unit id are read by reflection; onAdLoaded is then called on its
        // adListener field as if AdMob had reported an ad.
        Object adView = field(holder, "adView");
        assertEquals("YOUR_ADMOB_AD_UNIT_ID", field(adView, "adUnitId"));
        ((com.google.android.gms.ads.AdListener) field(adView, "adListener")).onAdLoaded();
        // the cell shows the ad the next time the list binds it
        feed.getAdapter().bindViewHolder(holder, admob);
        assertEquals(adView, ((ViewGroup) holder.itemView).getChildAt(0));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the object's own runtime class, so a field inherited from
        // a superclass throws NoSuchFieldException here.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
