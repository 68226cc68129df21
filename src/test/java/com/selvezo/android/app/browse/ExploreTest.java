/*
 * Exercises the explore screen reached from the drawer's Browse entry, a category's tag list and a
 * tag's feed, against TestEnv's server. Each test starts with explore(), which signs in and opens
 * SearchActivity. It waits until the list shows its top categories header. Tests then find rows by
 * their rendered text with rows and indexOf, click them, and check the activity started from the
 * list's host activity. host() finds that activity by walking the list's context wrappers. Some
 * tests also count server requests to pin how many pages or calls a screen made.
 */
package com.selvezo.android.app.browse;

import static com.selvezo.android.app.browse.BrowseScreens.content;
import static com.selvezo.android.app.browse.BrowseScreens.home;
import static com.selvezo.android.app.browse.BrowseScreens.indexOf;
import static com.selvezo.android.app.browse.BrowseScreens.loadedList;
import static com.selvezo.android.app.browse.BrowseScreens.open;
import static com.selvezo.android.app.browse.BrowseScreens.row;
import static com.selvezo.android.app.browse.BrowseScreens.rows;
import static com.selvezo.android.app.browse.BrowseScreens.scrollToEnd;
import static com.selvezo.android.app.browse.BrowseScreens.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.CategoryActivity;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.request.ActionRequest;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.request.WhereToGetApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 18, 19 and 20: explore (editorial, top categories, inspirations), a category's tags, a tag's feed. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /**
     * The home activity explore() signed into; each test gets a fresh one through that call.
     */
    private HomeActivity home;

    /** The drawer's "Browse": the search screen in browse mode, its explore list loaded. */
    private RecyclerView explore() {
        home = home("alice@example.com", "alice123");
        select(home, R.string.menu_browse);
        SearchActivity search = open(home, SearchActivity.class);
        // Two waits: first for the search screen's fragment and its view, then, once the list is
        // loaded, for the top categories header. The explore block comes from its own request,
        // apart from the editorial pages.
        TestEnv.waitUntil("explore", () -> content(search) != null && content(search).getView() != null);
        RecyclerView list = loadedList(content(search));
        TestEnv.waitUntil("top categories", () -> rows(list).contains("ExploreSegmentViewHolder: Top categories"));
        return list;
    }

    @Test
    public void job18_exploreShowsEditorialTopCategoriesAndInspirations() {
        RecyclerView list = explore();
        // Scrolling to the end pulls in every editorial page before the rows are read.
        scrollToEnd(list);
        // editorial page 1 (two sections), then the explore block and editorial page 2 (in the
        // order their answers come back)
        List<String> rows = rows(list);
        // The first seven rows are the padding header and editorial page 1, which is two segment
        // headers each followed by its two tag cards: 1 + 2 × (1 + 2) = 7.
        assertEquals("[PaddingHeaderViewHolder: , ExploreSegmentViewHolder: Summer picks,"
                + " TagViewHolder2: Summer / Following / Light fabrics and straw,"
                + " TagViewHolder2: Acme / Sponsored / Following / New at Acme, ExploreSegmentViewHolder: Street style,"
                + " TagViewHolder2: Streetwear / Follow / Denim on denim, TagViewHolder2: Bob / Following / Our favourite denim head]",
                rows.subList(0, 7).toString());
        // Where the explore block and editorial page 2 land depends on which answer comes first,
        // so each is checked as a contiguous run with contains, not by index; the message prints
        // all rows on failure.
        assertTrue(rows.toString(), rows.toString().contains("ExploreSegmentViewHolder: Top categories, FeatureItemViewHolder: Boho / Following,"
                + " FeatureItemViewHolder: Streetwear / Follow, FeatureItemViewHolder: Summer / Following,"
                + " FeatureItemViewHolder: Acme / Following, ExploreSegmentViewHolder: Inspirations,"
                + " CategoryViewHolder: Styles, CategoryViewHolder: Occasions"));
        assertTrue(rows.toString(), rows.toString().contains("ExploreSegmentViewHolder: Big days,"
                + " TagViewHolder2: Occasions / Following / Weddings, parties and more"));
        // One explore request against three editorial requests: only the editorial list pages.
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/explore"));
        assertEquals(3, TestEnv.server().requestCount("GET", "/v2/editorial"));
    }

    @Test
    public void job18_tapsOpenTheLookTagUserAndCategory() {
        RecyclerView list = explore();
        List<String> rows = rows(list);
        // indexOf finds a row by its text prefix and row returns that row's view. In the pick's
        // grid the test taps child 1 as the first look, not child 0.
        ViewGroup summer = (ViewGroup) row(list, indexOf(rows, "TagViewHolder2: Summer"));
        // the first look of the pick
        ((ViewGroup) summer.findViewById(R.id.gridLayout)).getChildAt(1).performClick();
        LookActivity look = open(host(list), LookActivity.class);
        // The look screen receives the tapped look as a parcelable under EXTRA_LOOK_OK, here with
        // id 101.
        assertEquals("101", ((Look2) look.getIntent().getParcelableExtra("EXTRA_LOOK_OK")).getId());
        // Tapping the card itself, outside its grid, opens the tag screen titled with the
        // lower-case tag name summer.
        summer.performClick();
        assertEquals("summer", open(host(list), TagActivity.class).getSupportActionBar().getTitle().toString());
        // A featured brand item opens a user screen, and an inspiration category opens a category
        // screen titled Styles; each started activity is checked on the list's host.
        row(list, indexOf(rows, "FeatureItemViewHolder: Acme")).performClick();
        open(host(list), UserActivity.class);
        row(list, indexOf(rows, "CategoryViewHolder: Styles")).performClick();
        assertEquals("Styles", open(host(list), CategoryActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void job19_categoryListsItsTagsPagedAndSorted() {
        RecyclerView explore = explore();
        // alice follows streetwear too: it has as many followers as boho now
        ActionRequest follow = new ActionRequest(BaseRequest.BASE_URL + "/tag/streetwear/follow",
                SessionManager.getInstance().getAccessToken());
        // The follow goes straight to the server with the session's token and a RestTemplate from
        // WhereToGetApiService. It runs before the category is opened, so the category's first
        // load already sees the new count.
        follow.setRestTemplate(new WhereToGetApiService().createRestTemplate());
        follow.loadDataFromNetwork();
        row(explore, indexOf(rows(explore), "CategoryViewHolder: Styles")).performClick();
        CategoryActivity category = open(host(explore), CategoryActivity.class);
        RecyclerView tags = loadedList(content(category));
        scrollToEnd(tags);
        // one page of 3 (the second one is empty), most followed first
        assertEquals(2, TestEnv.server().requestCount("GET", "/v2/category/1"));
        assertEquals("[TagViewHolder: Boho / 2 followers / Following, TagViewHolder: Streetwear / 2 followers / Following,"
                + " TagViewHolder: Minimalist / 1 follower / Follow]", rows(tags).toString());
        Toolbar toolbar = (Toolbar) category.findViewById(R.id.toolbar);
        // Sorting by name through the toolbar menu is followed by a fresh loadedList instead of
        // reusing the earlier list. The order then becomes alphabetical: Boho, Minimalist,
        // Streetwear.
        toolbar.getMenu().performIdentifierAction(R.id.sort_name, 0);
        TestEnv.waitUntil("sorted by name", () -> content(category).getView() != null);
        RecyclerView sorted = loadedList(content(category));
        scrollToEnd(sorted);
        assertEquals("[TagViewHolder: Boho / 2 followers / Following, TagViewHolder: Minimalist / 1 follower / Follow,"
                + " TagViewHolder: Streetwear / 2 followers / Following]", rows(sorted).toString());
    }

    @Test
    public void job20_tagFeedShowsItsHeaderLooksAndFollowers() {
        RecyclerView explore = explore();
        // Tapping the Boho feature opens TagActivity, titled with the lower-case tag boho.
        row(explore, indexOf(rows(explore), "FeatureItemViewHolder: Boho")).performClick();
        TagActivity tag = open(host(explore), TagActivity.class);
        RecyclerView feed = loadedList(content(tag));
        assertEquals("boho", tag.getSupportActionBar().getTitle().toString());
        List<String> rows = rows(feed);
        // Row 1 is the tag header; its holder name is rewritten to TagViewHolder so the comparison
        // holds for either holder class, and the follower count renders as 2 | followers.
        assertEquals("TagViewHolder: boho / 2 | followers", rows.get(1).replace("TagHeaderViewHolder", "TagViewHolder"));
        // the tag's three looks, newest first (then the paging footer while the next page is asked for)
        rows.removeIf(row -> row.startsWith("LoadMoreViewHolder"));
        // Load-more rows are dropped because whether one shows depends on paging timing. What
        // remains is the padding header, the tag header and three looks: 1 + 1 + 3 = 5.
        assertEquals(1 + 1 + 3, rows.size());
        // Row 2, the newest look, must be a want card.
        assertTrue(rows.get(2), rows.get(2).startsWith("WantViewHolder: Want"));
        // The header's followers button opens ListUsersActivity from the tag screen itself, so
        // open is checked on tag.
        row(feed, 1).findViewById(R.id.followersButton).performClick();
        ListUsersActivity followers = open(tag, ListUsersActivity.class);
        TestEnv.waitUntil("followers", () -> content(followers) != null && content(followers).getView() != null);
        RecyclerView users = (RecyclerView) content(followers).getView().findViewById(R.id.listView);
        // The list is waited for until it has at least two rows and row 0 is a user cell, so the
        // two rows compared below are both users.
        TestEnv.waitUntil("followers", () -> users.getAdapter().getItemCount() >= 2
                && users.getAdapter().getItemViewType(0) == BaseViewModel.ViewType.CELL_USER.ordinal());
        assertEquals("[UserViewHolder: alice / 2 followers, UserViewHolder: dave / 0 followers / Follow]",
                rows(users).subList(0, 2).toString());
    }

    /** The activity that hosts the list (its started intents are looked up there). */
    private static android.app.Activity host(RecyclerView list) {
        // The list's context can be a wrapper around the activity, so base contexts are followed
        // until an Activity is reached. A chain with no Activity ends in a context that is not a
        // ContextWrapper, and the cast throws ClassCastException.
        android.content.Context context = list.getContext();
        while (!(context instanceof android.app.Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return (android.app.Activity) context;
    }
}
