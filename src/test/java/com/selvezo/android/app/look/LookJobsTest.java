/*
 * Tests, under Robolectric, a look's screen and the actions on it: opening it from the feed, a
 * related look or a web link, liking, wanting garments through WantDialog, reporting, sharing,
 * unmerging an upload, and the lists of likers, wishers, wanters and followers. Each test taps
 * through the screens, starts the activity named by the intent the previous screen fired, and
 * checks the view as well as the state on the server through serverLook or request counts. Before
 * every test, queued banners are cancelled and the test user is signed in. The feed and firstShown
 * helpers at the end are package-visible.
 */
package com.selvezo.android.app.look;

import static com.selvezo.android.app.look.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.TipListActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.activity.WantListActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.dialog.UnmergeDialog;
import com.selvezo.android.app.fragment.dialog.WantDialog;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.model.PictureUpload;
import com.selvezo.android.app.model.TagAutoCompletionItem;
import com.selvezo.android.app.request.CreateLookRequest;
import com.selvezo.android.app.request.PictureUploadRequest;
import com.selvezo.android.app.request.UnMergeRequest;
import com.selvezo.android.app.service.NotificationHelper;
import com.selvezo.android.app.util.AppPreferences;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** Jobs 24-26, 35-38 and 56: a look's screen and the actions on the look. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LookJobsTest {

    @Before
    public void signIn() {
        // Banners of an earlier test would stay queued in the banner library's singleton (the
        // test clock does not run out their display time).
        Crouton.cancelAllCroutons();
        TestEnv.signIn("alice@example.com", "alice123");
    }

    @Test
    public void job24_feedCardOpensLookWithTipsAndRelatedLooks() {
        // setup runs the whole create, start and resume sequence before the feed loads.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A one-element array lets the wait's lambda store the view it finds, since a lambda can
        // only capture effectively final locals.
        View[] image = new View[1];
        // firstShown skips views with the id that are attached but not shown.
        TestEnv.waitUntil("a look card in the feed", () -> (image[0] = firstShown(home.getWindow().getDecorView(), R.id.lookImageView)) != null);
        image[0].performClick();
        idle(500);
        Intent intent = next(home, LookActivity.class);
        // The look the card carried; its id forms the request paths checked below.
        Look2 clicked = intent.getParcelableExtra("EXTRA_LOOK_OK");
        LookActivity look = start(LookActivity.class, intent);
        waitLookShown(look);
        // Exactly one fetch of the look and one of its related looks, so the screen neither skips
        // nor repeats either request.
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/look/" + clicked.getId()));
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/look/" + clicked.getId() + "/related"));
        RecyclerView list = (RecyclerView) look.findViewById(R.id.listView);
        assertTrue("related looks shown", list.getAdapter().getItemCount() > 4);
    }

    @Test
    public void job24_lookShowsItsTipsTagsAndLikes() {
        LookActivity look = openLook("101");
        assertNotNull(findText(look, "Same dress, other colours too"));
        assertNotNull(findText(look, "Comfy for markets"));
        assertNotNull(findText(look, "Boho"));
        // Look 101 starts with three likes.
        assertEquals("3", text(look.getWindow().getDecorView(), R.id.likeCountButton));

        RecyclerView list = (RecyclerView) look.findViewById(R.id.listView);
        // The last laid-out row of the list is tapped as a related look card, which opens another
        // LookActivity.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent related = next(look, LookActivity.class);
        Look2 relatedLook = related.getParcelableExtra("EXTRA_LOOK_OK");
        LookActivity second = start(LookActivity.class, related);
        waitLookShown(second);
        assertEquals(1, TestEnv.server().requestCount("GET", "/v2/look/" + relatedLook.getId()));

        // A web link to a look is handled by HomeActivity, which forwards it to LookActivity.
        HomeActivity web = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.site.example/look/103"))).setup().get();
        LookActivity fromWeb = start(LookActivity.class, next(web, LookActivity.class));
        TestEnv.waitUntil("look of the web link", () -> findText(fromWeb, "Looks like the silver set") != null);
    }

    @Test
    public void job25_likeThenUnlikeALook() {
        LookActivity look = openLook("101");
        ToggleButton like = (ToggleButton) look.findViewById(R.id.likeToggleButton);
        // The signed-in user has not liked look 101 yet, so the first tap likes it.
        assertFalse(like.isChecked());
        like.performClick();
        // The count rises at once, before the server confirms; the wait below checks the stored
        // like.
        assertEquals("4", text(look.getWindow().getDecorView(), R.id.likeCountButton));
        TestEnv.waitUntil("like stored", () -> serverLook("101").getActions().getLike().isDone());
        assertEquals(4, serverLook("101").getActions().getLike().getCount());

        like.performClick();
        // Unliking lowers the shown count back to 3.
        assertEquals("3", text(look.getWindow().getDecorView(), R.id.likeCountButton));
        TestEnv.waitUntil("unlike stored", () -> !serverLook("101").getActions().getLike().isDone());
    }

    @Test
    public void job25_likeFromAFeedCardKeepsTheWallpaperPhoto() {
        // With the wallpaper option on and the image cache loaded, a like should add the look's
        // photo to the wallpaper list.
        AppPreferences.getInstance().setPublishLikesWallpaper(true);
        SessionManager.getInstance().getImageCache().load();
        HomeActivity home = feed();
        View card = row(home.getWindow().getDecorView(), "New look in boho");
        card.findViewById(R.id.button_like).performClick();
        // The feed card's like count rises to 2.
        assertEquals("2 likes", text(card, R.id.text_likes));
        TestEnv.waitUntil("like stored", () -> serverLook("108").getActions().getLike().isDone());
        // The first wallpaper entry is the URL of the look's 200w image.
        assertEquals(serverLook("108").getImages().get200w().getUrl(), AppPreferences.getInstance().getWallpaperUris().get(0));
    }

    @Test
    public void job26_wantDialogAsksForTheLooksGarmentsAndUncheckingAllTakesTheWantBack() {
        LookActivity look = openLook("102");
        look.findViewById(R.id.wantToggleButton).performClick();
        WantDialog dialog = dialog(look, "WantDialogFragment");
        // Validating without changing the selection wants the look together with each of its
        // garments.
        dialog.getView().findViewById(R.id.validateButton).performClick();
        TestEnv.waitUntil("want stored", () -> serverLook("102").getActions().getWant().isDone());
        assertEquals(2, serverLook("102").getActions().getWant().getCount());
        for (Garment2 garment : serverLook("102").getGarments()) {
            assertTrue(garment.getType() + " wanted", garment.getActions().getWant().isDone());
        }
        // The screen's wanter count matches the server's count of 2.
        assertEquals("2", text(look.getWindow().getDecorView(), R.id.wantersCountTextView));

        look.findViewById(R.id.wantToggleButton).performClick();
        WantDialog again = dialog(look, "WantDialogFragment");
        ListView garments = (ListView) again.getView().findViewById(R.id.listView);
        // Tapping the first three garment rows unchecks them, which takes the want back.
        for (int i = 0; i < 3; i++) {
            garments.performItemClick(null, i, 0);
        }
        again.getView().findViewById(R.id.validateButton).performClick();
        // The shown count drops to 1 before the server state is checked.
        TestEnv.waitUntil("count shown", () -> "1".equals(text(look.getWindow().getDecorView(), R.id.wantersCountTextView)));
        TestEnv.waitUntil("want taken back", () -> !serverLook("102").getActions().getWant().isDone());
        assertEquals(1, serverLook("102").getActions().getWant().getCount());
    }

    @Test
    public void job26_wantFromAFeedCardAndTheTipsFooter() {
        HomeActivity home = feed();
        row(home.getWindow().getDecorView(), "New look in boho").findViewById(R.id.wantToggleButton).performClick();
        TestEnv.waitUntil("want stored", () -> serverLook("108").getActions().getWant().isDone());

        // The tips screen comes from the tip tests' own helper.
        TipListActivity tips = TipJobsTest.openTipList();
        TestEnv.waitUntil("want footer", () -> tips.findViewById(R.id.wantToggleButton) != null);
        tips.findViewById(R.id.wantToggleButton).performClick();
        WantDialog dialog = dialog(tips, "WantDialogFragment");
        dialog.getView().findViewById(R.id.validateButton).performClick();
        TestEnv.waitUntil("look wanted from the tips screen", () -> serverLook("101").getActions().getWant().isDone());
    }

    @Test
    public void job35_reportALookWithAReason() {
        LookActivity look = openLook("102");
        look.findViewById(R.id.reportLookButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the spam item, as a shadow popup has no item
        // views to tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_tip_spam));
        TestEnv.waitUntil("report sent", () -> "Thank you for the report".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one report request is sent for the look.
        assertEquals(1, TestEnv.server().requestCount("POST", "/v2/look/102/report"));
    }

    @Test
    public void job36_shareALookFromItsFeedCard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View[] share = new View[1];
        TestEnv.waitUntil("a look card with a share button", () -> (share[0] = firstShown(home.getWindow().getDecorView(), R.id.button_share)) != null);
        share[0].performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text itself is the failure message, so a mismatch shows what was shared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith(url("/look/")));
    }

    @Test
    public void job37_unmergeALookMergedOnUpload() throws Exception {
        // Uploading a picture an existing look already has gives back a look marked as merged.
        Look2 merged = uploadAgain("look1.png");
        assertTrue(merged.getActions().getMerge().isDone());
        LookActivity look = confirmUnmerge(merged);
        TestEnv.waitUntil("unmerged", look::isFinishing);
        // A successful unmerge closes this screen and opens the split look in a new LookActivity.
        Intent intent = next(look, LookActivity.class);
        Look2 split = intent.getParcelableExtra("EXTRA_LOOK_OK");
        // The split look must have an id other than the look it was merged into.
        assertFalse("the upload is a look of its own", "101".equals(split.getId()));
        assertFalse(serverLook("101").getActions().getMerge().isDone());
        LookActivity own = start(LookActivity.class, intent);
        TestEnv.waitUntil("confirmation banner", () -> findText(own, "Your look is on its own again") != null);
    }

    @Test
    public void job37_refusedUnmergeSaysSoAndStays() throws Exception {
        Look2 merged = uploadAgain("look2.png");
        // The merge is undone directly first, so the unmerge the screen then sends is refused.
        call(new UnMergeRequest(merged.getActions().getMerge().getUrlUndo(), token()));
        LookActivity look = confirmUnmerge(merged);
        TestEnv.waitUntil("refusal shown", () -> findText(look, "There was an issue doing the unmerge") != null);
        // On refusal the screen stays open.
        assertFalse(look.isFinishing());
    }

    @Test
    public void job38_likersTipWishersAndWantersLists() {
        LookActivity look = openLook("101");
        look.findViewById(R.id.likeCountButton).performClick();
        ListUsersActivity likers = start(ListUsersActivity.class, next(look, ListUsersActivity.class));
        TestEnv.waitUntil("likers", () -> findText(likers, "dave") != null);
        assertNotNull(findText(likers, "bob"));
        assertNotNull(findText(likers, "carol"));
        // The action bar title carries the like count.
        assertEquals("3 likes", likers.getSupportActionBar().getTitle().toString());

        // The wish count sits on the tip row with this text.
        row(look.getWindow().getDecorView(), "Same dress, other colours too").findViewById(R.id.wishCountTextView).performClick();
        ListUsersActivity wishers = start(ListUsersActivity.class, next(look, ListUsersActivity.class));
        TestEnv.waitUntil("wishers", () -> findText(wishers, "carol") != null);

        LookActivity look103 = openLook("103");
        // The wanters list opens a different activity from the likers list.
        look103.findViewById(R.id.wantersCountTextView).performClick();
        WantListActivity wanters = start(WantListActivity.class, next(look103, WantListActivity.class));
        TestEnv.waitUntil("wanters", () -> findText(wanters, "For my sister") != null);
    }

    @Test
    public void job38_tipLikersAndTheWantersOfOneGarment() {
        LookActivity look = openLook("101");
        // The like link of this tip row opens its likers.
        row(look.getWindow().getDecorView(), "Comfy for markets").findViewById(R.id.linkLikeTextView).performClick();
        ListUsersActivity likers = start(ListUsersActivity.class, next(look, ListUsersActivity.class));
        TestEnv.waitUntil("tip likers", () -> findText(likers, "alice") != null);

        TipListActivity tips = TipJobsTest.openTipList();
        ((View) findText(tips, "Shoes").getParent()).performClick();
        TestEnv.waitUntil("shoes footer", () -> findText(tips, "Want shoes too?") != null);
        // The want footer shown for shoes wants only that garment.
        tips.findViewById(R.id.wantToggleButton).performClick();
        WantDialog dialog = dialog(tips, "WantDialogFragment");
        dialog.getView().findViewById(R.id.validateButton).performClick();
        // After wanting the shoes, their wanter count shows 1.
        TestEnv.waitUntil("one wanter of the shoes", () -> "1".equals(text(tips.getWindow().getDecorView(), R.id.wantersCountTextView)));
        tips.findViewById(R.id.wantersCountTextView).performClick();
        WantListActivity wanters = start(WantListActivity.class, next(tips, WantListActivity.class));
        TestEnv.waitUntil("the shoes' wanters", () -> findText(wanters, "alice") != null);
    }

    @Test
    public void job38_followersOfAUserAndOfATag() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("w2g://u/bob"))).setup().get();
        UserActivity bob = start(UserActivity.class, next(home, UserActivity.class));
        // the counter takes its click once the profile has come with its stats
        TestEnv.waitUntil("bob's profile", () -> firstShown(bob.getWindow().getDecorView(), R.id.followersButton) != null
                && ((android.widget.TextView) firstShown(bob.getWindow().getDecorView(), R.id.followersButton)).getText().toString().contains("follower"));
        firstShown(bob.getWindow().getDecorView(), R.id.followersButton).performClick();
        ListUsersActivity followers = start(ListUsersActivity.class, next(bob, ListUsersActivity.class));
        TestEnv.waitUntil("bob's followers", () -> findText(followers, "alice") != null);

        HomeActivity tagLink = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("w2g://t/boho"))).setup().get();
        TagActivity boho = start(TagActivity.class, next(tagLink, TagActivity.class));
        TestEnv.waitUntil("the tag header", () -> firstShown(boho.getWindow().getDecorView(), R.id.followersButton) != null
                && ((android.widget.TextView) firstShown(boho.getWindow().getDecorView(), R.id.followersButton)).getText().toString().contains("follower"));
        firstShown(boho.getWindow().getDecorView(), R.id.followersButton).performClick();
        ListUsersActivity tagFollowers = start(ListUsersActivity.class, next(boho, ListUsersActivity.class));
        TestEnv.waitUntil("the tag's followers", () -> findText(tagFollowers, "dave") != null);
    }

    /** Job 56: a type ticked under "view more" is added to the look before it is wanted. */
    @Test
    public void job56_viewMoreAddsATypeTheLookLacksAndWantsIt() {
        // Look 110 has no hat, so the hat row is only offered under "view more".
        LookActivity look = openLook("110");
        look.findViewById(R.id.wantToggleButton).performClick();
        WantDialog dialog = dialog(look, "WantDialogFragment");
        ((ToggleButton) dialog.getView().findViewById(R.id.viewMoreToggleButton)).performClick();
        ListView rows = (ListView) dialog.getView().findViewById(R.id.listView);
        // The hat row is found by its item rather than by a fixed position.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == Garment2.Type.HAT) {
                rows.performItemClick(null, i, 0);
            }
        }
        dialog.getView().findViewById(R.id.validateButton).performClick();
        // Returns false until a hat garment exists on the look; once it does, the wait ends only
        // when that hat is wanted.
        TestEnv.waitUntil("hat added and wanted", () -> {
            for (Garment2 garment : serverLook("110").getGarments()) {
                if (garment.getType() == Garment2.Type.HAT) {
                    return garment.getActions().getWant().isDone();
                }
            }
            return false;
        });
        // The missing type is added with exactly one addgarment request before it is wanted.
        assertEquals(1, TestEnv.server().requestCount("POST", "/v2/look/110/addgarment"));
    }

    /** Opens the look as the "upload done" notification does, then taps the unmerge banner and confirms. */
    private static LookActivity confirmUnmerge(Look2 merged) {
        // The intent comes from the same helper the upload notification uses.
        LookActivity look = start(LookActivity.class, NotificationHelper.createLookIntent(RuntimeEnvironment.getApplication(), merged));
        TestEnv.waitUntil("unmerge banner", () -> findText(look, "Separate it from the merged look") != null);
        findText(look, "Separate it from the merged look").performClick();
        UnmergeDialog confirm = dialog(look, "UNMERGE_CONFIRM_DIALOG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return look;
    }

    /** Uploads a picture that a look already has, through the app's own upload requests. */
    private static Look2 uploadAgain(String picture) throws Exception {
        // createTempFile already makes an empty file, so the copy needs REPLACE_EXISTING to
        // overwrite it instead of failing.
        File file = File.createTempFile("upload", ".png");
        // The picture is read from /img/ on the test classpath.
        try (InputStream in = LookJobsTest.class.getResourceAsStream("/img/" + picture)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The picture upload returns a temporary file id that the look creation below refers to.
        PictureUpload upload = call(new PictureUploadRequest(file.getPath(), token())).getData();
        LookToUpload look = new LookToUpload();
        look.setTemporary_photo_id(upload.getTemporary_file_id());
        look.setGarmentType(Garment2.Type.HAT);
        look.setDescription("Again");
        // An empty tag list rather than none.
        look.setTags(new ArrayList<TagAutoCompletionItem>());
        // Returns the look the server created, which for a picture it already holds is marked as
        // merged.
        return call(new CreateLookRequest(token(), look)).getData();
    }

    /** The launcher's home feed, once its cards are shown. */
    static HomeActivity feed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for one known card text, so the feed's first page is in before the caller looks
        // for a row.
        TestEnv.waitUntil("feed cards", () -> findText(home, "New look in boho") != null);
        return home;
    }

    static View firstShown(View root, int id) {
        // Depth-first, the view itself before its children and the children in index order;
        // isShown also requires every ancestor to be visible.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown view in the tree has the id.
        return null;
    }
}
