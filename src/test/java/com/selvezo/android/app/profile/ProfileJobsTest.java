/*
 * Robolectric tests of profile screens: own and other users' profiles, their tabs, following users
 * and tags, the tips list, profile editing with its save dialog, wish list sharing and the points
 * dialog. ownProfile() and profileOf() sign in and set the home field, and later steps read the
 * intents that home started from it, so a test calls one of them first. UI state is read through
 * the static Screens helpers, where texts() renders a view's texts as a bracketed list string and
 * rows() gives one such string per list row. Server-side effects are checked separately with
 * fetch() and fresh requests built with the session token, bypassing the UI.
 */
package com.selvezo.android.app.profile;

import static com.selvezo.android.app.profile.Screens.fetch;
import static com.selvezo.android.app.profile.Screens.open;
import static com.selvezo.android.app.profile.Screens.row;
import static com.selvezo.android.app.profile.Screens.rows;
import static com.selvezo.android.app.profile.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.EditProfileActivity;
import com.selvezo.android.app.activity.FollowingActivity;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.activity.UserTipListActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.UserFragment;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.request.MeRequest;
import com.selvezo.android.app.request.UserRequest;
import com.selvezo.android.app.request.tags.FollowingTagsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs 39-46: profiles and their tabs, following users and tags, tips, editing, sharing, points. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Set by ownProfile() or profileOf(); editProfile() and several tests read started intents
     * from it, so it is null until one of those runs.
     */
    private HomeActivity home;

    /** Alice opens her own profile from the drawer's first entry. */
    private UserFragment ownProfile() {
        TestEnv.signIn("alice@example.com", "alice123");
        // Setup runs the activity lifecycle so the drawer list exists before it is clicked; item 0
        // shows the signed-in user's profile inside home.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        return profileIn(home);
    }

    /** Alice follows the link w2g://u/NAME, which opens that user's profile screen. */
    private UserFragment profileOf(String name) {
        TestEnv.signIn("alice@example.com", "alice123");
        // The user link makes home start UserActivity rather than show the profile itself, so the
        // recorded intent is opened with Screens.open.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("w2g://u/" + name)))
                .setup().get();
        return profileIn(open(UserActivity.class, shadowOf(home).getNextStartedActivity()));
    }

    private static UserFragment profileIn(FragmentActivity activity) {
        // The fragment is added asynchronously, so this waits until the container holds a
        // UserFragment before casting it.
        TestEnv.waitUntil("profile", () -> activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof UserFragment);
        UserFragment profile = (UserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The header mentions followers and following only after the user data arrives, so
        // "follow" marks a loaded profile.
        TestEnv.waitUntil("user loaded", () -> header(profile).contains("follow"));
        return profile;
    }

    /** The profile header: the user block and the tab titles. */
    private static String header(UserFragment profile) {
        // Covers both the user block and the tab titles, so one contains() check can find counters
        // and tab names alike.
        return texts(profile.getView().findViewById(R.id.view_header));
    }

    private static RecyclerView tab(UserFragment profile, int position) {
        ViewPager pager = (ViewPager) profile.getView().findViewById(R.id.viewPager);
        // Selecting the page and then instantiating it and finishing the update gives the page
        // fragment a view, so its list can be read right away.
        pager.setCurrentItem(position);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return (RecyclerView) page.getView().findViewById(R.id.listView);
    }

    private void click(UserFragment profile, int buttonId) {
        profile.getView().findViewById(buttonId).performClick();
    }

    private static String token() {
        return SessionManager.getInstance().getAccessToken();
    }

    /**
     * Checks the server rather than the UI: a user object carrying only the profile URL is enough
     * for UserRequest, and the follow action's done flag tells whether the current user follows
     * them.
     */
    private static boolean followsUser(String name) {
        NormalUser user = new NormalUser();
        user.setUrl(BaseRequest.BASE_URL + "/user/" + name);
        return fetch(new UserRequest(user, token())).getData().getUser().getActions().getFollow().isDone();
    }

    private static List<String> followedTags() {
        List<String> names = new ArrayList<>();
        // Reads only page 1 of the followed tags, which is enough for the fixture's two tags.
        for (TagInfo2 tag : fetch(new FollowingTagsRequest(BaseRequest.BASE_URL + "/user/alice/following/tag", 1, token())).getData().getList()) {
            names.add(tag.getName());
        }
        return names;
    }

    @Test
    public void job39_drawerOpensOwnProfileWithCountersAndTabFeeds() {
        UserFragment profile = ownProfile();
        String header = header(profile);
        // Each string only has to appear somewhere in the header text, in any order; the three tab
        // titles are positions 0, 1 and 2.
        for (String shown : new String[] {"alice", "France", "Flowers, linen and flat shoes.", "Edit profile", "1 tip",
                "15 points", "2 followers", "5 following", "Likes", "Asks", "Wishlist"}) {
            assertTrue(shown + " in " + header, header.contains(shown));
        }
        RecyclerView likes = tab(profile, 0);
        // the two looks alice likes: bob's (with its tip) and carol's
        TestEnv.waitUntil("liked looks", () -> rows(likes).toString().contains("by Denim Works"));
        // Rows with no text render as "[]" and are not counted, leaving the two liked looks.
        assertEquals(2, rows(likes).stream().filter(r -> !r.equals("[]")).count());

        // the link w2g://me opens it too
        HomeActivity linked = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("w2g://me"))).setup().get();
        assertTrue(header(profileIn(linked)).contains("Edit profile"));
    }

    @Test
    public void otherProfilesOfferFollowAndBrandsShowTheirProducts() {
        UserFragment bob = profileOf("bob");
        assertFalse(header(bob).contains("Edit profile"));
        // Another user's profile shows the follow toggle in its header in place of the edit
        // button.
        assertEquals(View.VISIBLE, bob.getView().findViewById(R.id.view_header_user).findViewById(R.id.userFollowButton).getVisibility());
        RecyclerView wishes = tab(bob, 2);
        TestEnv.waitUntil("bob's wish list", () -> rows(wishes).toString().contains("worth"));
        // someone else's wish list has no share buttons
        assertEquals(View.GONE, row(wishes, 1).findViewById(R.id.layout_buttons).getVisibility());

        UserFragment acme = profileOf("acme");
        // A brand's profile has a Products tab in front of Likes, so tab 0 is its catalog.
        assertTrue(header(acme), header(acme).endsWith("Products, Likes]"));
        TestEnv.waitUntil("catalog", () -> rows(tab(acme, 0)).toString().contains("Acme"));
    }

    @Test
    public void job40_followTogglesInHeaderAndMenuChangeTheServerAndReloadTheProfile() {
        UserFragment bob = profileOf("bob");
        assertTrue(header(bob), header(bob).contains("1 follower"));
        ToggleButton headerToggle = (ToggleButton) bob.getView().findViewById(R.id.view_header_user).findViewById(R.id.userFollowButton);
        // Checked means already following, so one click unfollows.
        assertTrue(headerToggle.isChecked());
        headerToggle.performClick();
        TestEnv.waitUntil("unfollowed", () -> header(bob).contains("0 followers"));
        // The header count alone could be local; the server check proves the unfollow was sent.
        assertFalse(followsUser("bob"));

        Toolbar toolbar = (Toolbar) bob.getView().findViewById(R.id.userToolbar);
        // The toolbar menu is rebuilt after the profile reloads, and its action view holds a
        // second follow toggle with the same id, so the test waits until that toggle shows the
        // unfollowed state.
        TestEnv.waitUntil("menu toggle off", () -> toolbar.getMenu().findItem(R.id.menu_follow) != null
                && !((ToggleButton) toolbar.getMenu().findItem(R.id.menu_follow).getActionView().findViewById(R.id.userFollowButton)).isChecked());
        toolbar.getMenu().findItem(R.id.menu_follow).getActionView().findViewById(R.id.userFollowButton).performClick();
        TestEnv.waitUntil("followed again", () -> header(bob).contains("1 follower"));
        assertTrue(followsUser("bob"));
    }

    @Test
    public void job40_userRowToggleUnfollowsFromTheList() {
        UserFragment profile = ownProfile();
        click(profile, R.id.followingButton);
        FollowingActivity following = open(FollowingActivity.class, shadowOf(home).getNextStartedActivity());
        // Fragment 0 is the Users page of the following screen.
        RecyclerView users = (RecyclerView) following.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        TestEnv.waitUntil("users", () -> rows(users).toString().contains("carol"));
        // Finds the row by its exact text; if the text changes, indexOf gives -1 and the row
        // lookup fails.
        View carol = row(users, rows(users).indexOf("[carol, 1 follower, Following]"));
        carol.findViewById(R.id.tagFollowButton).performClick();
        TestEnv.waitUntil("carol unfollowed", () -> !followsUser("carol"));
    }

    @Test
    public void job41_tagCardToggleUnfollowsAndFollowsTheTag() {
        UserFragment profile = ownProfile();
        click(profile, R.id.followingButton);
        FollowingActivity following = open(FollowingActivity.class, shadowOf(home).getNextStartedActivity());
        ((ViewPager) following.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView tags = (RecyclerView) following.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        TestEnv.waitUntil("tags", () -> rows(tags).toString().contains("Boho"));
        View boho = row(tags, 0);
        assertEquals("[Boho, 2 followers, Following]", texts(boho));

        boho.findViewById(R.id.tagFollowButton).performClick();
        // The card updates at once, before the server answers: the label flips and the count drops
        // from 2 to 1, and the server state is polled afterwards.
        assertEquals("[Boho, 1 follower, Follow]", texts(boho));
        TestEnv.waitUntil("boho unfollowed", () -> !followedTags().contains("boho"));

        boho.findViewById(R.id.tagFollowButton).performClick();
        assertEquals("[Boho, 2 followers, Following]", texts(boho));
        TestEnv.waitUntil("boho followed", () -> followedTags().contains("boho"));
    }

    @Test
    public void job42_tipsCounterOpensTheUsersTips() {
        UserFragment profile = ownProfile();
        click(profile, R.id.tipsButton);
        UserTipListActivity tips = open(UserTipListActivity.class, shadowOf(home).getNextStartedActivity());
        // The title is the tip count taken from the profile counter.
        assertEquals("1 tip", tips.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) tips.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.listView);
        TestEnv.waitUntil("tips", () -> rows(list).toString().contains("alice posted a tip"));
        assertTrue(rows(list).toString(), rows(list).toString().contains("by Denim Works"));
    }

    @Test
    public void job43_followingCounterOpensFollowedUsersAndTags() {
        UserFragment profile = ownProfile();
        click(profile, R.id.followingButton);
        FollowingActivity following = open(FollowingActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("[Users, Tags]", texts(following.findViewById(R.id.viewPagerTitleIndicator)));
        List<Fragment> pages = following.getSupportFragmentManager().getFragments();
        RecyclerView users = (RecyclerView) pages.get(0).getView().findViewById(R.id.listView);
        RecyclerView tags = (RecyclerView) pages.get(1).getView().findViewById(R.id.listView);
        TestEnv.waitUntil("users", () -> rows(users).size() == 3 && !rows(users).contains("[]"));
        // The exact string pins both the order and the counts of the followed users.
        assertEquals("[[bob, 1 follower, Following], [carol, 1 follower, Following], [acme, 3 followers, Following]]", rows(users).toString());
        TestEnv.waitUntil("tags", () -> rows(tags).size() == 2 && !rows(tags).contains("[]"));
        assertEquals("[[Boho, 2 followers, Following], [Summer, 1 follower, Following]]", rows(tags).toString());

        // a user row opens that user's profile
        row(users, 0).performClick();
        Intent bob = shadowOf(following).getNextStartedActivity();
        assertEquals("bob", bob.<User>getParcelableExtra("USER_INFO_EXTRA").getName());
        assertTrue(header(profileIn(open(UserActivity.class, bob))).contains("bob"));
    }

    /**
     * Kept so the edit screen's result can later be delivered back to home with receiveResult.
     */
    private Intent editIntent;

    private EditProfileActivity editProfile(UserFragment profile) {
        click(profile, R.id.edit_profile_button);
        editIntent = shadowOf(home).getNextStartedActivity();
        return open(EditProfileActivity.class, editIntent);
    }

    /** Back asks whether to save; the dialog's button is pressed. */
    private static void backAndAnswer(EditProfileActivity edit, int button) {
        // Back does not leave at once; it shows the saveDialog fragment. The first idle lets it
        // appear, and the second runs whatever the pressed button starts.
        edit.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("saveDialog")).getDialog();
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    @Test
    public void job44_editProfileIsSavedOnBackAndTheProfileReloads() {
        UserFragment profile = ownProfile();
        EditProfileActivity edit = editProfile(profile);
        // The content must begin with the title and the username and birthday fields, filled from
        // the current profile.
        assertTrue(texts(edit.findViewById(android.R.id.content)).startsWith("[Edit profile, Username, alice, Birthday, 1995/03/1"));
        assertTrue(texts(edit.findViewById(R.id.spinnerCountry)).contains("France"));
        type(edit, R.id.editTextAboutMe, "Linen again");
        type(edit, R.id.editTextCity, "Lyon");
        edit.findViewById(R.id.radioButtonMale).performClick();
        pickCountry(edit, "DE");

        backAndAnswer(edit, DialogInterface.BUTTON_NEGATIVE); // Save
        TestEnv.waitUntil("saved", edit::isFinishing);
        // A RESULT_OK result is what home gets to reload the profile.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        User saved = fetch(new MeRequest(token())).getData().getUser();
        assertEquals("Lyon", saved.getCity());
        assertEquals("M", saved.getSex().toString());
        assertEquals("DE", saved.getCountryCode());

        // Robolectric does not route results between activities by itself, so the edit result is
        // handed to home explicitly.
        shadowOf(home).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TestEnv.waitUntil("profile reloaded", () -> header(profile).contains("Linen again"));

        // the hidden unicorn choice ends its animation on the female button, and F is saved
        EditProfileActivity again = editProfile(profile);
        again.findViewById(R.id.radioButtonUnicorn).performClick();
        // Moving the clock 500 ms lets the unicorn animation finish and leave the female button
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.radioButtonFemale)).isChecked());
        backAndAnswer(again, DialogInterface.BUTTON_NEGATIVE); // Save
        TestEnv.waitUntil("saved again", again::isFinishing);
        assertEquals("F", fetch(new MeRequest(token())).getData().getUser().getSex().toString());
    }

    private static void pickCountry(EditProfileActivity edit, String code) {
        Spinner countries = (Spinner) edit.findViewById(R.id.spinnerCountry);
        // Spinner items are Locale objects; the loop has no break, so the last item with a
        // matching country code is selected.
        for (int i = 0; i < countries.getCount(); i++) {
            if (((Locale) countries.getItemAtPosition(i)).getCountry().equals(code)) {
                countries.setSelection(i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The spinner shows the country's display name in the JVM's default locale; the brackets
        // from texts() are stripped before comparing.
        assertEquals(new Locale("", code).getDisplayCountry(), texts(countries).replaceAll("[\\[\\]]", ""));
    }

    @Test
    public void editProfileUploadsThePickedAvatar() throws Exception {
        EditProfileActivity edit = editProfile(ownProfile());
        edit.findViewById(R.id.avatar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // The avatar picker is a chooser wrapping a GET_CONTENT intent, launched with request code
        // 1010.
        assertEquals(1010, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The test image is copied from the test resources to a temporary file so it can be
        // returned as a file URI.
        File picture = File.createTempFile("avatar", ".png");
        try (InputStream in = getClass().getResourceAsStream("/img/avatar3.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        backAndAnswer(edit, DialogInterface.BUTTON_NEGATIVE);
        TestEnv.waitUntil("saved", edit::isFinishing);
        String avatar = fetch(new MeRequest(token())).getData().getUser().getImageUrl();
        // The server gives the uploaded image a URL under /img/upload/.
        assertTrue(avatar, avatar.contains("/img/upload/"));
        // The session's cached user must carry the new avatar URL too.
        assertEquals(avatar, SessionManager.getInstance().getUser().getImageUrl());
    }

    @Test
    public void editProfileRefusesBadOrTakenUsernamesAndIgnoreLeavesWithoutSaving() {
        EditProfileActivity edit = editProfile(ownProfile());
        EditText username = (EditText) edit.findViewById(R.id.editTextUsername);
        // "a!" fails local validation, so the save shows a field error and no profile POST is
        // sent.
        type(edit, R.id.editTextUsername, "a!");
        backAndAnswer(edit, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(edit.getString(R.string.edit_profile_error_username), String.valueOf(username.getError()));
        assertEquals(0, TestEnv.server().requestCount("POST", "/v2/me/profile"));

        type(edit, R.id.editTextUsername, "bob");
        backAndAnswer(edit, DialogInterface.BUTTON_NEGATIVE);
        // "bob" passes local checks but the server refuses it as taken; the error arrives
        // asynchronously and the screen stays open.
        TestEnv.waitUntil("refused", () -> String.valueOf(username.getError()).equals(edit.getString(R.string.username_not_valid)));
        assertFalse(edit.isFinishing());

        type(edit, R.id.editTextCity, "Lyon");
        // Ignore closes the screen without saving, so the result is not RESULT_OK.
        backAndAnswer(edit, DialogInterface.BUTTON_POSITIVE); // Ignore
        assertTrue(edit.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        User me = fetch(new MeRequest(token())).getData().getUser();
        assertEquals("alice", me.getName());
        // The server profile still has the original name and city, so neither the refused saves
        // nor the ignored edit changed anything.
        assertEquals("Paris", me.getCity());
    }

    @Test
    public void job45_wishlistHeaderSharesTheWishlistLink() {
        UserFragment profile = ownProfile();
        RecyclerView wishes = tab(profile, 2);
        // The own wish list header starts with the wish count and total worth and shows the share
        // buttons.
        TestEnv.waitUntil("wish list", () -> rows(wishes).toString().contains("[1 wish, $80 worth"));
        View header = row(wishes, 1);
        String link = BaseRequest.BASE_URL + "/user/alice/wishlist";

        header.findViewById(R.id.achievementShareTwitterButton).performClick();
        Intent tweet = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet text is URL-encoded and ends with the wish list link.
        assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode("Have a look at alice's wish list: " + link), tweet.getDataString());

        // no Facebook app on this device: Facebook's share page
        header.findViewById(R.id.achievementShareFacebookButton).performClick();
        // The link is URL-encoded into the share page's u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link), shadowOf(home).getNextStartedActivity().getDataString());

        header.findViewById(R.id.achievementShareMailButton).performClick();
        // Mail is sent through a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("alice's wish list", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        header.findViewById(R.id.achievementShareMessageButton).performClick();
        Intent message = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The SMS intent carries its text in the sms_body extra, ending with the wish list link.
        assertEquals("smsto:", message.getDataString());
        assertTrue(message.getStringExtra("sms_body").endsWith(link));
    }

    @Test
    public void job46_pointsCounterExplainsPoints() {
        UserFragment profile = ownProfile();
        click(profile, R.id.pointsButton);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The points dialog is a DialogFragment on home's fragment manager, registered under the
        // tag tagDialogFragment.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tagDialogFragment")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.points_dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(home.getString(R.string.points_dialog_text), shadowOf(dialog).getMessage().toString());
        // The neutral button closes the dialog, and the idle that follows lets the dismissal
        // finish.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
