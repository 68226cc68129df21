/*
 * Tests for posting tips and acting on tips. Each test drives the app's real activities under
 * Robolectric, using the Screens helpers to open screens, find views and wait, then checks the
 * outcome by reading the server back through the app's own requests. Robolectric does not pass
 * results between activities it built separately, so every composer, browser or chooser is started
 * from the intent its opener recorded, and its result intent is handed back with receiveResult.
 * composeTip, postPlainTip, openTipList, findPosted and postTip are the shared steps, and @Before
 * signs the same user in before each test.
 */
package com.selvezo.android.app.look;

import static com.selvezo.android.app.look.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.AchievementActivity;
import com.selvezo.android.app.activity.CommentListActivity;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LinkActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.SearchLinkActivity;
import com.selvezo.android.app.activity.TipActivity;
import com.selvezo.android.app.activity.TipChooseImageActivity;
import com.selvezo.android.app.activity.TipListActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.LookFragment;
import com.selvezo.android.app.fragment.dialog.GarmentChooserDialog;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.request.ActionRequest;
import com.selvezo.android.app.request.PostTipRequest;
import com.selvezo.android.app.request.TipsRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27-35: posting a tip, the screens it uses and the actions on tips. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class TipJobsTest {

    /**
     * Link typed or pasted into tips; the tests expect the composer's suggestion for it to show
     * the brand "shop", and the clipboard banner to pick exactly this string out of the
     * surrounding text.
     */
    private static final String PRODUCT = "http://shop.example/p/linen-dress";

    /**
     * Runs before every test, so each test starts signed in; tests that need another user call
     * TestEnv.signIn again, which replaces this session.
     */
    @Before
    public void signIn() {
        // Banners of an earlier test would stay queued in the banner library's singleton (the
        // test clock does not run out their display time).
        Crouton.cancelAllCroutons();
        // Server-side state such as thanks and wishes is read back for this user through token().
        TestEnv.signIn("alice@example.com", "alice123");
    }

    /**
     * Look 110 has more than one garment, so posting goes through the garment chooser dialog.
     */
    @Test
    public void job27_postATipWithALinkOnALookOfSeveralGarments() {
        // openLook follows the deep link from the launcher and waits until the related looks are
        // shown, so the tip button is already laid out.
        LookActivity look = openLook("110");
        look.findViewById(R.id.button_tip).performClick();
        // The look screen starts the composer for a result; the recorded intent is kept so the
        // same intent can be passed back to receiveResult further down.
        ShadowActivity.IntentForResult compose = shadowOf(look).getNextStartedActivityForResult();
        // The composer is built from that recorded intent so it gets the same extras the look
        // screen put in.
        TipActivity tip = start(TipActivity.class, compose.intent);
        ((EditText) tip.findViewById(R.id.editText)).setText("Linen version " + PRODUCT);
        // The link in the text is looked up asynchronously; waiting for the brand field makes sure
        // the suggestion is in place before Next, since the end of the test expects the brand on
        // the stored link.
        TestEnv.waitUntil("suggestion", () -> "shop".equals(text(tip.getWindow().getDecorView(), R.id.linkBrand)));
        shadowOf(tip).clickMenuItem(R.id.next);
        // Next only finishes the composer with a result; the post itself is made by the look
        // screen once it gets that result.
        assertTrue(tip.isFinishing());

        // Hand-delivers the composer's result, as Robolectric would not route it back to the look
        // screen.
        shadowOf(look).receiveResult(compose.intent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        // dialog() waits for the fragment tagged POSTIP, searching nested fragment managers too,
        // and casts it to the chooser.
        GarmentChooserDialog chooser = dialog(look, "POSTIP");
        ListView garments = (ListView) chooser.getDialog().findViewById(R.id.listView);
        // Position 1 is the second row; the server check below expects PANTS, which ties this
        // choice to the garment order of look 110.
        garments.performItemClick(garments.getChildAt(1), 1, 0);
        // the page has no known price: the tip still shows its brand, and the add-tip cell follows it
        TestEnv.waitUntil("the look reloaded with the tip", () -> findText(look, "by shop") != null);
        // row climbs from the matching text up to the direct child of tipsLayout (or of a
        // RecyclerView), so its parent is the tips container itself.
        View tipRow = row(look.getWindow().getDecorView(), "by shop");
        ViewGroup tipsLayout = (ViewGroup) tipRow.getParent();
        // getChildAt returns null past the end, so if the new tip were the last child this line
        // would fail with a NullPointerException instead of an assertion message.
        assertNotNull(tipsLayout.getChildAt(tipsLayout.indexOfChild(tipRow) + 1).findViewById(R.id.button_tip));
        // findPosted matches by comment prefix, so the stored comment that still carries the link
        // after "Linen version" matches.
        Tip2 posted = findPosted(serverLook("110"), "Linen version");
        assertEquals(Garment2.Type.PANTS, posted.getGarmentType());
        assertEquals(PRODUCT, posted.getLink().getUrl());
        assertEquals("shop", posted.getLink().getBrand());
    }

    /**
     * Look 109 has a single garment, so no chooser is expected and the tip is posted at once.
     */
    @Test
    public void job27_singleGarmentLookPostsAtOnceWithThePagesPrice() {
        // Same opening steps as the test above.
        LookActivity look = openLook("109");
        look.findViewById(R.id.button_tip).performClick();
        ShadowActivity.IntentForResult compose = shadowOf(look).getNextStartedActivityForResult();
        TipActivity tip = start(TipActivity.class, compose.intent);
        ((EditText) tip.findViewById(R.id.editText)).setText(TestEnv.server().getBaseUrl() + "/product/202");
        // Waiting for the filled-in price ensures the price is part of the result before Next is
        // pressed.
        TestEnv.waitUntil("price of the page", () -> "35.0".equals(text(tip.getWindow().getDecorView(), R.id.linkPrice)));
        shadowOf(tip).clickMenuItem(R.id.next);
        shadowOf(look).receiveResult(compose.intent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        // Checked right after the result is delivered: with one garment the chooser is never
        // added.
        assertNull("no garment to choose", look.getSupportFragmentManager().findFragmentByTag("POSTIP"));
        TestEnv.waitUntil("the tip on the look", () -> findText(look, "by StepUp") != null);
        // With an empty prefix findPosted returns the first tip the server lists, because every
        // string, "null" included, starts with the empty string.
        assertEquals("EUR", findPosted(serverLook("109"), "").getLink().getPrice().getCurrency());
    }

    /**
     * Nothing is posted here; the test only inspects the tip the composer returns.
     */
    @Test
    public void job27_clearedPriceSavesTheLinkWithoutAPrice() {
        TipActivity tip = composeTip("101");
        ((EditText) tip.findViewById(R.id.editText)).setText(TestEnv.server().getBaseUrl() + "/product/202");
        // The price field is filled by the suggestion first, so clearing it afterwards tests an
        // explicit user edit.
        TestEnv.waitUntil("price of the page", () -> "35.0".equals(text(tip.getWindow().getDecorView(), R.id.linkPrice)));
        ((EditText) tip.findViewById(R.id.linkPrice)).setText("");
        shadowOf(tip).clickMenuItem(R.id.next);
        assertTrue(tip.isFinishing());
        // The composer returns the tip as the EXTRA_TIP parcelable in its result intent.
        Tip2 result = shadowOf(tip).getResultIntent().getParcelableExtra("EXTRA_TIP");
        assertEquals("StepUp", result.getLink().getBrand());
        assertNull(result.getLink().getPrice());
    }

    /**
     * Covers two other entry points of the same composer and chooser flow.
     */
    @Test
    public void job27_addATipFromAFeedCardAndFromTheTipsScreen() {
        HomeActivity home = LookJobsTest.feed();
        // The feed card's post-a-tip button starts the composer for a result, which postPlainTip
        // then takes from the home screen's shadow.
        row(home.getWindow().getDecorView(), "New look in boho").findViewById(R.id.postATipButton).performClick();
        postPlainTip(home, "Suede from the flea market");
        TestEnv.waitUntil("tip posted from the feed", () -> findText(home, "Your tip was posted") != null);
        // postPlainTip picks the second garment; for look 108 that is expected to be the shoes.
        assertEquals(Garment2.Type.SHOES, findPosted(serverLook("108"), "Suede from").getGarmentType());

        // openTipList posts a fourth tip on look 101 first, so the tips screen has a tip beyond
        // those the look shows.
        TipListActivity tips = openTipList();
        // On the tips screen the expand action is what starts the composer that postPlainTip picks
        // up.
        tips.findViewById(R.id.action_expand).performClick();
        postPlainTip(tips, "Same bag at the market");
        TestEnv.waitUntil("tip listed", () -> findText(tips, "Same bag at the market") != null);
    }

    /**
     * The clipboard is filled before the composer opens, so the banner state is checked as the
     * screen first shows it.
     */
    @Test
    public void job27_linkOnTheClipboardIsOfferedUntilASuggestionIsShown() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has text around the link; the banner is expected to show only the link.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "see " + PRODUCT));
        TipActivity tip = composeTip("101");
        View banner = tip.findViewById(R.id.urlClipboardBanner);
        assertTrue(banner.isShown());
        assertEquals(PRODUCT, text(banner, R.id.urlClipboardTextView));
        // Applying the banner puts the link into the tip, which triggers the same asynchronous
        // suggestion as typing it.
        tip.findViewById(R.id.applyContainer).performClick();
        TestEnv.waitUntil("suggestion of the pasted link", () -> "shop".equals(text(tip.getWindow().getDecorView(), R.id.linkBrand)));
        // While a suggestion is shown the banner is hidden.
        assertFalse(banner.isShown());

        // Cancel clears the suggestion, so the brand field is empty and the clipboard link is
        // offered again.
        tip.findViewById(R.id.buttonCancel).performClick();
        assertEquals("", text(tip.getWindow().getDecorView(), R.id.linkBrand));
        assertTrue("offered again once the suggestion is cleared", banner.isShown());
        // Discard hides the banner even though no suggestion is shown.
        tip.findViewById(R.id.discardButton).performClick();
        assertFalse(banner.isShown());
    }

    /**
     * The user signed in here gets the confirm-email dialog instead of the composer.
     */
    @Test
    public void job27_unconfirmedEmailAsksToConfirmFirst() {
        // Replaces the session set up in @Before.
        TestEnv.signIn("carol@example.com", "carol123");
        LookActivity look = openLook("101");
        look.findViewById(R.id.button_tip).performClick();
        dialog(look, "ConfirmEmailDialogFragment");
        // Null means the look screen started no activity at all, so no composer was opened.
        assertNull(shadowOf(look).getNextStartedActivity());
    }

    /**
     * The composer's search button opens an in-app browser for a result, and its found page
     * becomes the tip's link.
     */
    @Test
    public void job28_findTheProductPageWithBookmarks() {
        TipActivity tip = composeTip("101");
        tip.findViewById(R.id.searchButton).performClick();
        ShadowActivity.IntentForResult search = shadowOf(tip).getNextStartedActivityForResult();
        // The request code the composer uses for the browser.
        assertEquals(1006, search.requestCode);
        SearchLinkActivity browser = start(SearchLinkActivity.class, search.intent);
        // On this first opening the browser shows a dialog tagged "dialog"; it has to be present
        // before the bookmarks are used.
        dialog(browser, "dialog");
        Spinner bookmarks = (Spinner) browser.findViewById(R.id.spinner);
        // Entry 2 is the third bookmark; idle runs the main looper for 100 ms so the selection is
        // acted on before the WebView's last URL is read.
        bookmarks.setSelection(2);
        idle(100);
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("http://m.etsy.com"));
        // The found action ends the browser with the current page as the result's data.
        shadowOf(browser).clickMenuItem(R.id.found);
        Intent found = shadowOf(browser).getResultIntent();
        assertEquals("http://m.etsy.com/search", found.getDataString());

        // Hand-delivers the browser's result to the composer, which then looks the page up like a
        // typed link.
        shadowOf(tip).receiveResult(search.intent, Activity.RESULT_OK, found);
        TestEnv.waitUntil("suggestion of the found page", () -> "etsy".equals(text(tip.getWindow().getDecorView(), R.id.linkBrand)));
    }

    /**
     * The bookmark list lives in SessionManager, so it is still there when the browser is opened
     * again.
     */
    @Test
    public void job28_bookmarkIsKeptAndTutorialShownOnce() {
        TipActivity tip = composeTip("101");
        tip.findViewById(R.id.searchButton).performClick();
        SearchLinkActivity browser = start(SearchLinkActivity.class, shadowOf(tip).getNextStartedActivityForResult().intent);
        dialog(browser, "dialog");
        ((WebView) browser.findViewById(R.id.webView)).loadUrl("http://shop.example/new");
        ((ToggleButton) browser.findViewById(R.id.bookmarkToggleButton)).performClick();
        // The new bookmark is expected first in the stored list.
        assertEquals("http://shop.example/new", SessionManager.getInstance().getBookmarks().get(0).getUrl());

        // A second search from the same composer starts a new browser activity.
        tip.findViewById(R.id.searchButton).performClick();
        SearchLinkActivity again = start(SearchLinkActivity.class, shadowOf(tip).getNextStartedActivityForResult().intent);
        // No dialog on the second opening: it is shown only once.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The spinner now counts five entries, the bookmark stored above among them.
        assertEquals(5, ((Spinner) again.findViewById(R.id.spinner)).getAdapter().getCount());
    }

    /**
     * The tip's picture is picked from the pictures the product page offers.
     */
    @Test
    public void job29_chooseTheTipsPicture() {
        TipActivity tip = composeTip("101");
        ((EditText) tip.findViewById(R.id.editText)).setText(PRODUCT);
        TestEnv.waitUntil("suggestion", () -> "shop".equals(text(tip.getWindow().getDecorView(), R.id.linkBrand)));
        // Tapping the link picture, available once the suggestion is shown, starts the picture
        // chooser for a result.
        tip.findViewById(R.id.linkPicture).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(tip).getNextStartedActivityForResult();
        // The request code the composer uses for the picture chooser.
        assertEquals(1007, choose.requestCode);
        TipChooseImageActivity chooser = start(TipChooseImageActivity.class, choose.intent);
        GridView grid = (GridView) chooser.findViewById(R.id.gridView);
        // The pictures load asynchronously; the grid is expected to end up with exactly three.
        TestEnv.waitUntil("pictures", () -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        String picked = TipChooseImageActivity.getThumbUrl(shadowOf(chooser).getResultIntent());
        // Expected URL: url("") is BASE_URL; removing "/v2" gives the server root, to which the
        // image path is appended.
        assertEquals(url("").replace("/v2", "") + "/img/product2.png", picked);

        // Hand-delivers the chooser's result, so the picked picture ends up on the tip returned at
        // Next.
        shadowOf(tip).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        shadowOf(tip).clickMenuItem(R.id.next);
        Tip2 result = shadowOf(tip).getResultIntent().getParcelableExtra("EXTRA_TIP");
        assertEquals(picked, result.getLink().getImageUrl());
    }

    /**
     * openTipList leaves look 101 with four tips, which sets the title below.
     */
    @Test
    public void job30_allTipsOfALookFilteredByGarment() {
        TipListActivity tips = openTipList();
        // The action bar title counts all tips of the look, the one openTipList posted included.
        assertEquals("4 tips", tips.getSupportActionBar().getTitle().toString());
        TestEnv.waitUntil("all tips", () -> findText(tips, "Another dress") != null && findText(tips, "Comfy for markets") != null);
        ((View) findText(tips, "Shoes").getParent()).performClick();
        // Waits for the filtered request to reach the server and for the list to show only the
        // shoes tip; checking just the request would race the list update.
        TestEnv.waitUntil("the shoes tips", () -> TestEnv.server().requestCount("GET", "/v2/look/101/garment/1/tips") > 0
                && findText(tips, "Another dress") == null && findText(tips, "The basket bag") == null
                && findText(tips, "Comfy for markets") != null);
    }

    /**
     * Thanks are a toggle: a second tap takes them back on the server too.
     */
    @Test
    public void job31_thankATipAndTakeItBack() {
        LookActivity look = openLook("101");
        View tip = row(look.getWindow().getDecorView(), "The basket bag");
        ToggleButton thank = (ToggleButton) tip.findViewById(R.id.linkLikeToggleButton);
        // The count text changes at once, before the server answers, so it is checked without
        // waiting.
        thank.performClick();
        assertEquals("1 thanks", text(tip, R.id.linkLikeTextView));
        // The server is polled until the like is stored, because the request runs in the
        // background.
        TestEnv.waitUntil("thanks stored", () -> findPosted(serverLook("101"), "The basket bag").getActions().getLike().isDone());
        thank.performClick();
        assertEquals("0 thanks", text(tip, R.id.linkLikeTextView));
        TestEnv.waitUntil("thanks taken back", () -> !findPosted(serverLook("101"), "The basket bag").getActions().getLike().isDone());
    }

    /**
     * Thanks need a confirmed email; the user signed in here is refused.
     */
    @Test
    public void job31_thankNeedsAConfirmedEmail() {
        TestEnv.signIn("carol@example.com", "carol123");
        LookActivity look = openLook("101");
        ToggleButton thank = (ToggleButton) row(look.getWindow().getDecorView(), "The basket bag").findViewById(R.id.linkLikeToggleButton);
        thank.performClick();
        // The refused toggle is unchecked again rather than left checked.
        assertFalse("put back", thank.isChecked());
        dialog(look, "ConfirmEmailDialogFragment");
        // Nothing reached the server for the refused thanks.
        assertFalse(findPosted(serverLook("101"), "The basket bag").getActions().getLike().isDone());
    }

    /**
     * Only the first wish starts the achievement screen; a second wish must not.
     */
    @Test
    public void job32_firstWishShowsTheAchievement() {
        // Removes this user's wish on tip 203 through the app's own request, so the test starts
        // from a known state whatever earlier tests did.
        call(new ActionRequest(url("/tip/203/unwish"), token()));
        LookActivity look = openLook("101");
        View tip = row(look.getWindow().getDecorView(), "Comfy for markets");
        tip.findViewById(R.id.wishToggleButton).performClick();
        assertEquals("1 wish", text(tip, R.id.wishCountTextView));
        // The achievement screen starts only after the server answers, so the test waits for any
        // started activity; next() then skips others.
        TestEnv.waitUntil("achievement screen", () -> shadowOf(look).peekNextStartedActivity() != null);
        AchievementActivity achievement = start(AchievementActivity.class, next(look, AchievementActivity.class));
        assertNotNull(findText(achievement, "First wish"));
        assertTrue(findPosted(serverLook("101"), "Comfy for markets").getLink().getActions().getWish().isDone());

        View other = row(look.getWindow().getDecorView(), "The basket bag");
        other.findViewById(R.id.wishToggleButton).performClick();
        LookFragment screen = (LookFragment) look.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Waiting for no pending requests and the stored wish makes sure an achievement screen
        // would already have been started before the check below.
        TestEnv.waitUntil("second wish answered", () -> screen.getSpiceManager().getPendingRequestCount() == 0
                && findPosted(serverLook("101"), "The basket bag").getLink().getActions().getWish().isDone());
        // Null means nothing further was started after the first achievement.
        assertNull("no achievement for a second wish", shadowOf(look).getNextStartedActivity());
    }

    /**
     * Thanks, wishes and replies work from the tips screen as well as from the look.
     */
    @Test
    public void job31_32_34_thankWishAndCommentFromTheTipsList() {
        TipListActivity tips = openTipList();
        View tip = row(tips.getWindow().getDecorView(), "The basket bag");
        tip.findViewById(R.id.linkLikeToggleButton).performClick();
        tip.findViewById(R.id.wishToggleButton).performClick();
        assertEquals("1 thanks", text(tip, R.id.linkLikeTextView));
        // Both counts change at once on tap; the server is checked separately below.
        assertEquals("2 wishes", text(tip, R.id.wishCountTextView));
        TestEnv.waitUntil("thanks and wish stored", () -> {
            Tip2 stored = findPosted(serverLook("101"), "The basket bag");
            return stored.getActions().getLike().isDone() && stored.getLink().getActions().getWish().isDone();
        });

        tip.findViewById(R.id.linkReplyButton).performClick();
        // The reply button starts the comment screen for a result; it is built from that recorded
        // intent.
        CommentListActivity comments = start(CommentListActivity.class, shadowOf(tips).getNextStartedActivityForResult().intent);
        TestEnv.waitUntil("the tip's replies", () -> findText(comments, "The basket bag") != null);
    }

    /**
     * The buy button opens the tip's product page inside the app.
     */
    @Test
    public void job33_openATipsProductPage() {
        LookActivity look = openLook("101");
        row(look.getWindow().getDecorView(), "The basket bag").findViewById(R.id.buyButton).performClick();
        // next() skips any other activity the look screen started before the product page.
        LinkActivity page = start(LinkActivity.class, next(look, LinkActivity.class));
        String product = TestEnv.server().getBaseUrl() + "/product/208";
        // The page loads the tip's product URL on the test server.
        assertEquals(product, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Sunny Co", page.getSupportActionBar().getTitle().toString());

        ((ToggleButton) page.findViewById(R.id.linkLikeToggleButton)).performClick();
        TestEnv.waitUntil("thanks from the product page", () -> findPosted(serverLook("101"), "The basket bag").getActions().getLike().isDone());

        // Open in browser hands the same URL to an ACTION_VIEW intent.
        shadowOf(page).clickMenuItem(R.id.menu_open_in_browser);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(product, browser.getDataString());
    }

    /**
     * Two more entry points to the product page: a feed tip and a web link the app handles.
     */
    @Test
    public void job33_productPageFromAFeedTipAndFromALink() {
        HomeActivity home = LookJobsTest.feed();
        row(home.getWindow().getDecorView(), "New tip in summer").findViewById(R.id.buyButton).performClick();
        LinkActivity page = start(LinkActivity.class, next(home, LinkActivity.class));
        assertEquals(TestEnv.server().getBaseUrl() + "/product/209", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // A web link opened from outside goes through the launcher, which forwards it to the
        // product page.
        HomeActivity linked = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site.example/link/209"))).setup().get();
        LinkActivity fromLink = start(LinkActivity.class, next(linked, LinkActivity.class));
        // From a web link the page loads the link itself, not the product URL.
        assertEquals("http://www.site.example/link/209", shadowOf((WebView) fromLink.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * The comment screen returns RESULT_OK after sending, which makes the look reload its reply
     * counts.
     */
    @Test
    public void job34_readAndPostCommentsOnATip() {
        LookActivity look = openLook("101");
        row(look.getWindow().getDecorView(), "Same dress, other colours too").findViewById(R.id.linkReplyButton).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(look).getNextStartedActivityForResult();
        CommentListActivity comments = start(CommentListActivity.class, forResult.intent);
        TestEnv.waitUntil("replies", () -> findText(comments, "Thanks, ordered it!") != null);
        EditText input = (EditText) comments.findViewById(R.id.editTextComment);
        input.setText("Which size did you take?");
        // The keyboard's done action sends the comment.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The result code is set once sending succeeded, so waiting for it waits for the post.
        TestEnv.waitUntil("comment sent", () -> shadowOf(comments).getResultCode() == Activity.RESULT_OK);
        TestEnv.waitUntil("reply listed", () -> findText(comments, "Which size did you take?") != null);

        // Hand-delivers the comment screen's result to the look, with no data.
        shadowOf(look).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        TestEnv.waitUntil("look reloaded", () -> findText(look, "2 replies") != null);
    }

    /**
     * Reports go to the same endpoint from the look and from the comment screen.
     */
    @Test
    public void job35_reportATipFromTheLookAndFromItsComments() {
        LookActivity look = openLook("101");
        row(look.getWindow().getDecorView(), "Comfy for markets").findViewById(R.id.reportButton).performClick();
        // The shadow keeps the latest popup shown, so the menu the report button opened can be
        // reached.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with a menu item, standing for a tap on that
        // entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_tip_dead_link));
        // Exactly one report for tip 202 must reach the server.
        TestEnv.waitUntil("report sent", () -> TestEnv.server().requestCount("POST", "/v2/tip/202/report") == 1);
        TestEnv.waitUntil("thanks for the report", () -> "Thank you for the report".equals(ShadowToast.getTextOfLatestToast()));

        row(look.getWindow().getDecorView(), "Comfy for markets").findViewById(R.id.linkReplyButton).performClick();
        CommentListActivity comments = start(CommentListActivity.class, shadowOf(look).getNextStartedActivityForResult().intent);
        comments.findViewById(R.id.reportButton).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_tip_sold_out));
        // The count rising to two shows that the comment screen reports the same tip.
        TestEnv.waitUntil("second report sent", () -> TestEnv.server().requestCount("POST", "/v2/tip/202/report") == 2);
    }

    /** The tip composer, opened from the look's "add a tip" as the look screen opens it. */
    static TipActivity composeTip(String lookId) {
        // Opens the look from the launcher as in the tests above, so the composer gets what the
        // look screen puts in its intent.
        LookActivity look = openLook(lookId);
        look.findViewById(R.id.button_tip).performClick();
        // Takes the intent the tip button started for a result, so it must follow that click
        // directly.
        return start(TipActivity.class, shadowOf(look).getNextStartedActivityForResult().intent);
    }

    /** The tip as the server now lists it among the look's tips. */
    static Tip2 findPosted(Look2 look, String comment) {
        // Reads only the first page of the look's tips from the server, so a tip on a later page
        // is not found.
        for (Tip2 tip : call(new TipsRequest(look, null, token(), 1)).getData().getList()) {
            // A null comment counts as "null" for the prefix test; the second branch lets an empty
            // prefix match a tip without a comment.
            if (String.valueOf(tip.getComment()).startsWith(comment) || tip.getComment() == null && comment.isEmpty()) {
                return tip;
            }
        }
        // Thrown as AssertionError so that a missing tip fails the test.
        throw new AssertionError("no tip " + comment);
    }

    /** The tips screen of look 101 once it has a fourth tip, opened by the look's "view more". */
    static TipListActivity openTipList() {
        // The tip is posted straight through the request, so look 101 has one tip more than the
        // look screen shows, which is what makes "View 1 more tip" appear.
        postTip("101", Garment2.Type.DRESS, "Another dress");
        LookActivity look = openLook("101");
        findText(look, "View 1 more tip").performClick();
        TipListActivity tips = start(TipListActivity.class, next(look, TipListActivity.class));
        // Waits for a tip already on the look so the list has loaded before it is returned.
        TestEnv.waitUntil("all tips", () -> findText(tips, "The basket bag") != null);
        return tips;
    }

    /** Writes a tip without a link in the composer the screen opened, and picks the look's second garment. */
    static void postPlainTip(FragmentActivity from, String comment) {
        // Takes the next intent started for a result, so it must be called right after the tap
        // that opened the composer.
        ShadowActivity.IntentForResult compose = shadowOf(from).getNextStartedActivityForResult();
        TipActivity tip = start(TipActivity.class, compose.intent);
        ((EditText) tip.findViewById(R.id.editText)).setText(comment);
        shadowOf(tip).clickMenuItem(R.id.next);
        // Hand-delivers the composer's result to the opening screen, which then asks for the
        // garment.
        shadowOf(from).receiveResult(compose.intent, Activity.RESULT_OK, shadowOf(tip).getResultIntent());
        GarmentChooserDialog chooser = dialog(from, "POSTIP");
        ListView garments = (ListView) chooser.getDialog().findViewById(R.id.listView);
        // Picks position 1, the second garment row.
        garments.performItemClick(garments.getChildAt(1), 1, 0);
    }

    /** Posts a tip through the app's own request (another user's tip, as it were). */
    static void postTip(String lookId, Garment2.Type garment, String comment) {
        Tip2 tip = new Tip2();
        tip.setComment(comment);
        // Posted with the signed-in user's token through the same request class the app uses.
        call(new PostTipRequest(garment.getCode(), lookId, tip, false, null, token()));
    }
}
