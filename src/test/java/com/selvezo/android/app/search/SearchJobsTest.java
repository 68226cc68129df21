/*
 * Drives the search screen in Robolectric. openSearch signs in, taps the home drawer entry at
 * position 3 and starts the intent it sent, and showSearch fills the shared search and input
 * fields. Every helper relies on those fields, so each test calls openSearch or showSearch first.
 * Suggestions are read by rendering the input's adapter rows, and picks go through the popup's
 * list. Results are read from the ViewPager's page fragments, and server answers are awaited with
 * TestEnv.waitUntil while the main looper is idled after UI actions.
 */
package com.selvezo.android.app.search;

import static com.selvezo.android.app.profile.Screens.open;
import static com.selvezo.android.app.profile.Screens.rows;
import static com.selvezo.android.app.profile.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.search.InstantAutoComplete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 47-48: search suggestions and search results by type. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private SearchActivity search;
    private InstantAutoComplete input;

    /** Alice opens the drawer's browse entry, which starts the search screen. */
    private void openSearch() {
        // The session has to exist before HomeActivity is built.
        TestEnv.signIn("alice@example.com", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        // open checks that the recorded intent targets SearchActivity before it starts it.
        showSearch(shadowOf(home).getNextStartedActivity());
        // the result pages first load the empty term (nothing): a user types after that
        TestEnv.waitUntil("empty result pages", () -> page(0).getAdapter().getItemCount() == 0 && page(1).getAdapter().getItemCount() == 0);
    }

    private void showSearch(Intent intent) {
        search = open(SearchActivity.class, intent);
        // The search field sits in the action bar's custom view, not in the content layout.
        input = (InstantAutoComplete) search.getSupportActionBar().getCustomView().findViewById(R.id.editText);
    }

    /** The suggestion rows as the drop-down shows them. */
    private List<String> suggestions() {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = input.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is rendered into a throwaway parent and read as a TextView, so section
            // headers such as TAGS appear as rows as well.
            out.add(((TextView) adapter.getView(i, null, new FrameLayout(search))).getText().toString());
        }
        return out;
    }

    /** Taps a row of the drop-down. */
    private void pick(String shown) {
        // The first row whose text matches gives the position.
        int position = suggestions().indexOf(shown);
        assertTrue(shown + " in " + suggestions(), position >= 0);
        input.showDropDown();
        // Idling lets the popup and its list exist before they are reached.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is a private field of the text view, so it is read by reflection.
        ListView list = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean showingResults() {
        // Results mode is shown by the visibility of the result container.
        return search.findViewById(R.id.searchResultContainer).getVisibility() == View.VISIBLE;
    }

    /** The result list of a tab, once the tab is selected. */
    private RecyclerView resultsTab(int position) {
        ((ViewPager) search.findViewById(R.id.viewPager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return page(position);
    }

    private RecyclerView page(int position) {
        ViewPager pager = (ViewPager) search.findViewById(R.id.viewPager);
        // instantiateItem returns the existing page or creates it, and finishUpdate lets a new
        // page get its view before the list is looked up.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return (RecyclerView) page.getView().findViewById(R.id.listView);
    }

    private static String shownRows(RecyclerView list) {
        // The rows joined into one string, so contains can check across all of them.
        return rows(list).toString();
    }

    @Test
    public void job47_typingSuggestsTagsAndUsersAndPickingATagOpensIt() {
        openSearch();
        input.setText("bo");
        TestEnv.waitUntil("suggestions", () -> suggestions().contains("Bob"));
        // Each section header comes right before its matches.
        assertEquals(Arrays.asList("TAGS", "Boho", "USERS", "Bob"), suggestions());

        pick("Boho");
        Intent tag = shadowOf(search).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("boho", tag.<TagInfo2>getParcelableExtra("EXTRA_TAG").getName());
        // Picking a tag stores its lowercase name as a search term.
        assertEquals(Arrays.asList("boho"), AppPreferences.getInstance().getSearchHistory());
        TagActivity boho = open(TagActivity.class, tag);
        RecyclerView looks = (RecyclerView) boho.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.listView);
        // the tag's header, then its three looks
        TestEnv.waitUntil("boho looks", () -> rows(looks).stream().filter(r -> r.contains("Like")).count() == 3);
        assertEquals("[boho, 2 followers]", rows(looks).get(1));
    }

    @Test
    public void suggestionsNeedTwoLettersPickingAUserOrATermActsOnItAndRecentTermsComeFirst() {
        openSearch();
        input.setText("b");
        shadowOf(Looper.getMainLooper()).idle();
        // With one letter typed, no suggestion request reaches the server even after the looper is
        // idled.
        assertEquals(0, TestEnv.server().requestCount("GET", "/v2/search/full"));

        input.setText("bo");
        TestEnv.waitUntil("suggestions", () -> suggestions().contains("Bob"));
        pick("Bob");
        Intent user = shadowOf(search).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("bob", user.<User>getParcelableExtra("USER_INFO_EXTRA").getName());

        // the clear button empties the field, which then lists the recent terms and the popular ones
        assertTrue(input.getCompoundDrawables()[2] != null);
        // An ACTION_UP 2 px inside the right edge, at mid-height, lands on the right drawable
        // checked above, and that drawable clears the text.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, input.getWidth() - 2, input.getHeight() / 2, 0));
        assertEquals("", input.getText().toString());
        // The field is clicked on every check until the popular section appears.
        TestEnv.waitUntil("popular terms", () -> { input.performClick(); return suggestions().contains("POPULAR"); });
        // "bob" comes from the user picked above, and it heads the history section.
        assertEquals(Arrays.asList("HISTORY", "bob", "POPULAR", "summer dress", "sandals", "boho", "denim jacket", "straw bag"), suggestions());

        pick("sandals");
        assertEquals("sandals", input.getText().toString());
        assertTrue(showingResults());
        TestEnv.waitUntil("looks with sandals", () -> shownRows(resultsTab(0)).contains("Posted by acme"));
        // The newest term is listed first.
        assertEquals(Arrays.asList("sandals", "bob"), AppPreferences.getInstance().getSearchHistory());

        // Back first leaves the results, then the screen
        search.onBackPressed();
        assertFalse(showingResults());
        // The first Back only leaves results mode; the activity keeps running.
        assertFalse(search.isFinishing());
    }

    @Test
    public void job47_searchLinkShowsResultsForItsTerm() {
        TestEnv.signIn("alice@example.com", "alice123");
        // A /s/ link opened on the home screen is passed on to search with its term.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/s/sandals"))).setup().get();
        showSearch(shadowOf(home).getNextStartedActivity());
        assertEquals("sandals", input.getText().toString());
        assertTrue(showingResults());
        TestEnv.waitUntil("looks with sandals", () -> shownRows(resultsTab(0)).contains("Posted by acme"));
    }

    @Test
    public void job48_searchShowsLooksTagsUsersAndBrandsInTheirTabs() {
        openSearch();
        assertEquals("[Looks, Tags, Users, Brands]", texts(search.findViewById(R.id.viewPagerTitleIndicator)));
        input.setText("o");
        // The IME search action is what starts a search for "o".
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(showingResults());

        RecyclerView looks = resultsTab(0);
        TestEnv.waitUntil("looks", () -> shownRows(looks).contains("Posted by"));
        RecyclerView tags = resultsTab(1);
        TestEnv.waitUntil("tags", () -> shownRows(tags).contains("Boho"));
        assertEquals("[Boho, 2 followers, Following]", rows(tags).get(0));
        // Rows whose views are all hidden render as "[]", so only one real tag row is there.
        assertEquals(1, rows(tags).stream().filter(r -> !r.equals("[]")).count());
        RecyclerView users = resultsTab(2);
        TestEnv.waitUntil("users", () -> shownRows(users).contains("dave"));
        // acme turns up only under brands, not under users.
        assertFalse(shownRows(users).contains("acme"));
        RecyclerView brands = resultsTab(3);
        TestEnv.waitUntil("brands", () -> shownRows(brands).contains("acme"));
        assertEquals("[acme, 3 followers, Following]", rows(brands).get(0));
        assertEquals(1, rows(brands).stream().filter(r -> !r.equals("[]")).count());

        // in results mode, typing searches the shown tab again
        RecyclerView users2 = resultsTab(2);
        // No editor action is sent: in results mode, a text change alone searches the shown tab
        // again.
        input.setText("da");
        TestEnv.waitUntil("users named da", () -> !shownRows(users2).contains("bob"));
        assertEquals("[dave, 0 followers, Follow]", rows(users2).get(0));

        // searching with an emptied field clears the tab and puts its "no results" state in place
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty message sits two levels above the list in the page's layout.
        android.widget.TextView empty = (android.widget.TextView) ((View) users2.getParent().getParent()).findViewById(R.id.empty);
        TestEnv.waitUntil("empty tab", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(empty.isAttachedToWindow());
        assertEquals("No results", empty.getText().toString());
        assertEquals(0, users2.getAdapter().getItemCount());

        // searching the same term again after the clear shows its results again
        input.setText("da");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestEnv.waitUntil("users named da again", () -> shownRows(users2).contains("dave"));
        // The new hits hide the empty message again.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void searchWithoutHitsShowsTheEmptyMessageAndHitsHideIt() {
        openSearch();
        // A term with no hits in any tab.
        input.setText("qqzx");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView users = resultsTab(2);
        TextView empty = (TextView) ((View) users.getParent().getParent()).findViewById(R.id.empty);
        TestEnv.waitUntil("no results", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No results", empty.getText().toString());
        assertEquals(0, users.getAdapter().getItemCount());

        // Typing again in results mode reloads the tab and hides the message.
        input.setText("da");
        TestEnv.waitUntil("users named da", () -> shownRows(users).contains("dave"));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
