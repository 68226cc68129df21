package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.social.SocialLinkInstagramActivity;
import com.selvezo.android.app.activity.social.SocialLinkTumblrActivity;
import com.selvezo.android.app.activity.social.SocialLinkWebviewInstagramActivity;
import com.selvezo.android.app.activity.social.SocialLinkWebviewTumblrActivity;
import com.selvezo.android.app.container.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.api.UploadStoreAccess;

/** Jobs 49-52: choosing the photo source, taking or picking it, importing from Instagram or Tumblr. */
@RunWith(RobolectricTestRunner.class)
public class CreateLookSourcesTest {

    /**
     * The HomeActivity whose started intents chooseInMenu reads; it is null until openHome or the
     * deep-link test assigns it.
     */
    private HomeActivity home;

    /**
     * Signs in before building the activity so the session already holds a token at create. It
     * then waits until the account has arrived and the upload button is present, because both
     * depend on work that finishes on background threads.
     */
    private HomeActivity openHome(String email, String password) {
        TestEnv.signIn(email, password);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The account is filled in by a request after create, not during it.
        TestEnv.waitUntil("account and upload button", () -> SessionManager.getInstance().getAccount() != null
                && home.findViewById(R.id.action_expand) != null);
        return home;
    }

    /** Taps the upload button, then a source in the menu; returns the screen that source starts. */
    private Intent chooseSource(int buttonId) {
        // Each call taps the button again, so the menu can be reopened for several choices in one
        // test.
        home.findViewById(R.id.action_expand).performClick();
        return chooseInMenu(buttonId);
    }

    private Intent chooseInMenu(int buttonId) {
        // Waits for the newest dialog to be showing and to contain the wanted button, since the
        // menu is built after the click is handled.
        TestEnv.waitUntil("upload menu", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // Pops the first queued started intent, so each call consumes what it returns; the result
        // is null when the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The platform hands a file:// camera output of an app targeting SDK 25 to the media scanner;
     * this stand-in of the media provider answers with the file's own uri.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The rest of the provider does nothing, since only call is expected to be used here.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds CreateLookActivity with its prerequisites already met, so it goes straight to its
     * source instead of asking for storage access.
     */
    static CreateLookActivity createLook(Intent intent) {
        // Registered under the media store authority, so the activity's scanner calls reach
        // MediaScanner instead of failing.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Without this grant the activity first shows an explanation dialog, as
        // job50_storageRefusedClosesTheScreen checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CreateLookActivity.class, intent).setup().get();
    }

    /** The screen started for a result; the plain list of started screens is emptied too. */
    static ShadowActivity.IntentForResult forResult(Activity activity) {
        // Taken first, because the loop below empties the plain list of started screens as well.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // The empty body is deliberate: the pop inside the condition is the whole step, so later
        // getNextStartedActivity calls see only screens started after the result arrives.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
        return next;
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given string exactly. Views
     * that are not shown never match, so a dismissed banner does not count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the grid holds exactly size posts, then looks the grid up again; for example 6
     * for the first Instagram page, then 7 after paging.
     */
    private static GridView grid(Activity activity, int size) {
        TestEnv.waitUntil(size + " posts", () -> {
            GridView g = (GridView) activity.findViewById(R.id.gridView);
            return g != null && g.getAdapter().getCount() == size;
        });
        return (GridView) activity.findViewById(R.id.gridView);
    }

    /** What the WebView does with the server's connect page: follows it to the app's callback URL. */
    private static String followConnectPage(String url) throws Exception {
        // Opens the connect page the WebView was told to load.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Following is turned off so the 302 itself can be checked and its Location, the app's
        // callback URL, read instead of fetched.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /**
     * No page really loads here, so the activity's WebViewClient is handed the URL directly and
     * decides from it alone whether linking succeeded.
     */
    private static void pageFinished(Activity webActivity, String url) {
        WebView webView = findWebView(webActivity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private static WebView findWebView(Activity activity) {
        // The web page is shown by a fragment in fragmentContainer whose root view is the WebView
        // itself.
        Fragment f = ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        return (WebView) f.getView();
    }

    @Test
    public void job49_uploadButtonOffersAlbumCameraInstagramAndTumblr() {
        openHome("alice@example.com", "alice123");
        Intent album = chooseSource(R.id.albumButton);
        assertEquals(CreateLookActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("GALLERY", album.getStringExtra("ACTION"));
        assertEquals("CAMERA", chooseSource(R.id.cameraButton).getStringExtra("ACTION"));
        // alice has linked Instagram but not Tumblr
        assertEquals("INSTAGRAM", chooseSource(R.id.instagramButton).getStringExtra("ACTION"));
        assertEquals(SocialLinkTumblrActivity.class.getName(),
                chooseSource(R.id.tumblrButton).getComponent().getClassName());
    }

    @Test
    public void job49_uploadDeepLinkOpensTheSourceMenu() {
        // No openHome here: the deep link must open the menu by itself, so chooseInMenu runs
        // without any tap on the upload button.
        TestEnv.signIn("alice@example.com", "alice123");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site.example/upload"));
        home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        assertEquals("CAMERA", chooseInMenu(R.id.cameraButton).getStringExtra("ACTION"));
    }

    @Test
    public void job50_cameraShotGoesToConfirmationAndGarmentChoice() throws Exception {
        // Camera path: the capture intent names the output file, the test writes a 40 by 30 JPEG
        // there as the camera would, and returns RESULT_OK.
        openHome("alice@example.com", "alice123");
        CreateLookActivity create = createLook(chooseSource(R.id.cameraButton));
        ShadowActivity.IntentForResult capture = forResult(create);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An orientation of 0 means no rotation is needed, so the confirmation can start at once
        // without waiting.
        Pictures.writeJpeg(new File(output.getPath()), 40, 30, 0);

        shadowOf(create).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent confirm = shadowOf(create).getNextStartedActivity();
        assertEquals(ConfirmPictureActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation gets the same uri string the camera was asked to write to, and the
        // creating screen closes itself.
        assertEquals(output.toString(), confirm.getStringExtra("PHOTO_PATH"));
        assertTrue(create.isFinishing());

        ConfirmPictureActivity confirmActivity = Robolectric.buildActivity(ConfirmPictureActivity.class, confirm).setup().get();
        ListView garments = (ListView) confirmActivity.findViewById(android.R.id.list);
        // Picking the first garment must pass garment 7 and the unchanged photo path on to the
        // editor.
        shadowOf(garments).performItemClick(0); // sorted by name: BAG first
        Intent edit = shadowOf(confirmActivity).getNextStartedActivity();
        assertEquals(CreateLookEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(output.toString(), edit.getStringExtra("PATH"));
        assertEquals(7, edit.getIntExtra("EXTRA_GARMENT", 0));
    }

    @Test
    public void job50_rotatedShotIsTurnedBeforeConfirmationAndCancelledShotCloses() throws Exception {
        // Started from a plain intent rather than the menu, so no HomeActivity is needed.
        TestEnv.signIn("alice@example.com", "alice123");
        CreateLookActivity create = createLook(new Intent(RuntimeEnvironment.getApplication(), CreateLookActivity.class)
                .putExtra("ACTION", "CAMERA"));
        ShadowActivity.IntentForResult capture = forResult(create);
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Orientation 6 asks for a 90 degree turn, so the confirmation waits for the file to be
        // rewritten: 40 by 30 becomes 30 by 40 at the same path.
        Pictures.writeJpeg(photo, 40, 30, 6); // EXIF: rotate 90
        shadowOf(create).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The turn finishes later than receiveResult, so the test waits for the started screen
        // before checking the file.
        TestEnv.waitUntil("rotated picture", () -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(ConfirmPictureActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        int[] size = Pictures.size(photo);
        assertEquals(30, size[0]);
        assertEquals(40, size[1]);

        // A second screen checks that a cancelled capture closes it and starts nothing.
        CreateLookActivity cancelled = createLook(new Intent(RuntimeEnvironment.getApplication(), CreateLookActivity.class)
                .putExtra("ACTION", "CAMERA"));
        capture = forResult(cancelled);
        shadowOf(cancelled).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void job50_galleryPickIsCopiedButGifIsRefused() throws Exception {
        TestEnv.signIn("alice@example.com", "alice123");
        CreateLookActivity create = createLook(new Intent(RuntimeEnvironment.getApplication(), CreateLookActivity.class)
                .putExtra("ACTION", "GALLERY"));
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        // 1010 is the request code the album picker is started with; the later permission test
        // expects the same value.
        assertEquals(1010, picker.requestCode);
        // Drops the plain started-screen entry of the picker so later pops see only what follows
        // the pick.
        shadowOf(create).getNextStartedActivity();

        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.gif");
        Pictures.writeGif(gif);
        // A picked GIF is refused: the error banner shows, nothing is started and the screen stays
        // open for another pick.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        String error = create.getString(R.string.error_loading_picture);
        TestEnv.waitUntil("error banner", () -> shows(create.getWindow().getDecorView(), error));
        assertNull(shadowOf(create).getNextStartedActivity());
        assertFalse(create.isFinishing());

        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Pictures.writeJpeg(jpeg, 20, 20, 0);
        // A JPEG is copied into the album directory before confirmation, so the path passed on
        // lies there and has the picked file's length.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        TestEnv.waitUntil("copied picture", () -> shadowOf(create).peekNextStartedActivity() != null);
        String copy = shadowOf(create).getNextStartedActivity().getStringExtra("PHOTO_PATH");
        assertTrue(copy, copy.startsWith("file://" + CreateLookActivity.getAlbumDirectory().getCanonicalPath()));
        assertEquals(jpeg.length(), new File(Uri.parse(copy).getPath()).length());

        // nothing picked: the screen closes
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());
    }

    @Test
    public void job50_storageRefusedClosesTheScreen() {
        // Built without createLook on purpose, so storage access is not granted yet.
        TestEnv.signIn("alice@example.com", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateLookActivity.class).putExtra("ACTION", "GALLERY");
        CreateLookActivity create = Robolectric.buildActivity(CreateLookActivity.class, intent).setup().get();
        assertNull(shadowOf(create).getNextStartedActivity());
        // the explanation comes first; its OK asks for the permission
        android.support.v7.app.AlertDialog explanation = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the explanation is what triggers the permission request, so it is awaited only
        // after the click.
        explanation.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitUntil("permission request", () -> shadowOf(create).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(create).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granting leads straight to the album picker with request code 1010.
        create.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(1010, shadowOf(create).getNextStartedActivityForResult().requestCode);

        // A fresh screen is told it was denied; request code 1 is passed directly, and the denial
        // alone must close the screen.
        CreateLookActivity refused = Robolectric.buildActivity(CreateLookActivity.class, intent).setup().get();
        refused.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }

    @Test
    public void job51_instagramPostsArePagedAndOnePicked() {
        openHome("alice@example.com", "alice123");
        // Adds four more Instagram posts for alice on the server, enough that the first page shows
        // 6 posts and more remain.
        UploadStoreAccess.addMedia(TestEnv.server(), "alice", "instagram", "look1.png", "look2.png", "look4.png", "look7.png");
        CreateLookActivity create = createLook(chooseSource(R.id.instagramButton));
        GridView grid = grid(create, 6);
        ((AbsListView.OnScrollListener) grid).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        grid = grid(create, 7);

        shadowOf(grid).performItemClick(6);
        Intent confirm = shadowOf(create).getNextStartedActivity();
        assertEquals(ConfirmPictureActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(TestEnv.server().getBaseUrl() + "/img/look7.png", confirm.getStringExtra("PHOTO_PATH"));
        // the last page was reached: scrolling again asks for nothing more
        int requests = TestEnv.server().requestCount("GET", "/v2/me/media/instagram");
        ((AbsListView.OnScrollListener) grid).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // With a condition that is already true, waitUntil just runs the main looper once, so any
        // request the scroll queued would have gone out.
        TestEnv.waitUntil("idle", () -> true);
        assertEquals(requests, TestEnv.server().requestCount("GET", "/v2/me/media/instagram"));
    }

    @Test
    public void job51_linkingInstagramOpensItsPosts() throws Exception {
        // Bob has no Instagram link yet, so the menu sends him to the link screen first.
        openHome("bob@example.com", "bob12345");
        Intent linkIntent = chooseSource(R.id.instagramButton);
        assertEquals(SocialLinkInstagramActivity.class.getName(), linkIntent.getComponent().getClassName());
        SocialLinkInstagramActivity link = Robolectric.buildActivity(SocialLinkInstagramActivity.class, linkIntent).setup().get();
        link.findViewById(R.id.social_link_button).performClick();
        // The link button starts the web screen for a result; forResult also clears the plain
        // started list.
        ShadowActivity.IntentForResult web = forResult(link);
        SocialLinkWebviewInstagramActivity webActivity =
                Robolectric.buildActivity(SocialLinkWebviewInstagramActivity.class, web.intent).setup().get();
        WebView webView = findWebView(webActivity);
        String callback = followConnectPage(shadowOf(webView).getLastLoadedUrl());
        // Loading the callback URL is what completes the link on the server and starts
        // CreateLookActivity with the INSTAGRAM action.
        pageFinished(webActivity, callback);

        assertTrue(UploadStoreAccess.isLinked(TestEnv.server(), "bob", "instagram"));
        Intent create = shadowOf(webActivity).getNextStartedActivity();
        assertEquals("INSTAGRAM", create.getStringExtra("ACTION"));
        assertEquals(Activity.RESULT_OK, shadowOf(webActivity).getResultCode());
        shadowOf(link).receiveResult(web.intent, Activity.RESULT_OK, null);
        assertTrue(link.isFinishing());
        // The session's account is updated too, so the next visit to the menu goes straight to the
        // posts.
        assertTrue(SessionManager.getInstance().getAccount().getSocialProvider().getInstagram().isLinked());
        // Bob's seeded Instagram posts fill a grid of 3.
        grid(createLook(create), 3);
    }

    @Test
    public void job51_refusedInstagramLinkClosesWithoutResult() {
        // Built without an intent, which is enough to test how the web screen handles the pages it
        // is shown.
        openHome("bob@example.com", "bob12345");
        SocialLinkWebviewInstagramActivity webActivity =
                Robolectric.buildActivity(SocialLinkWebviewInstagramActivity.class).setup().get();
        // A page that is not the app's callback leaves the screen open.
        pageFinished(webActivity, "https://instagram.example/login");
        assertFalse(webActivity.isFinishing());
        // A callback carrying error_reason closes the screen cancelled and starts nothing.
        pageFinished(webActivity, "http://app.example/user/social/instagram/callback?save=true&error_reason=user_denied");
        assertTrue(webActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(webActivity).getResultCode());
        assertNull(shadowOf(webActivity).getNextStartedActivity());
    }

    @Test
    public void job52_tumblrPostsArePicked() {
        // Carol is seeded with Tumblr linked and two posts, the first with the image look1.png.
        openHome("carol@example.com", "carol123");
        CreateLookActivity create = createLook(chooseSource(R.id.tumblrButton));
        GridView grid = grid(create, 2);
        shadowOf(grid).performItemClick(0);
        Intent confirm = shadowOf(create).getNextStartedActivity();
        assertEquals(TestEnv.server().getBaseUrl() + "/img/look1.png", confirm.getStringExtra("PHOTO_PATH"));
    }

    @Test
    public void job52_linkingTumblrSucceedsOnTokenOrDashboardOnly() throws Exception {
        // Alice has no Tumblr link, so the full linking flow runs first.
        openHome("alice@example.com", "alice123");
        Intent linkIntent = chooseSource(R.id.tumblrButton);
        SocialLinkTumblrActivity link = Robolectric.buildActivity(SocialLinkTumblrActivity.class, linkIntent).setup().get();
        link.findViewById(R.id.social_link_button).performClick();
        ShadowActivity.IntentForResult web = forResult(link);
        SocialLinkWebviewTumblrActivity webActivity =
                Robolectric.buildActivity(SocialLinkWebviewTumblrActivity.class, web.intent).setup().get();
        String callback = followConnectPage(shadowOf(findWebView(webActivity)).getLastLoadedUrl());
        // Tumblr's callback must carry oauth_token; that token is what counts as success.
        assertTrue(callback, callback.contains("oauth_token"));
        pageFinished(webActivity, callback);
        assertEquals("TUMBLR", shadowOf(webActivity).getNextStartedActivity().getStringExtra("ACTION"));
        shadowOf(link).receiveResult(web.intent, Activity.RESULT_OK, null);
        assertTrue(SessionManager.getInstance().getAccount().getSocialProvider().getTumblr().isLinked());

        SocialLinkWebviewTumblrActivity dashboard = Robolectric.buildActivity(SocialLinkWebviewTumblrActivity.class).setup().get();
        // Reaching the Tumblr dashboard also counts as linked, with the same result and action.
        pageFinished(dashboard, "https://www.tumblr.com/dashboard");
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        assertEquals("TUMBLR", shadowOf(dashboard).getNextStartedActivity().getStringExtra("ACTION"));

        SocialLinkWebviewTumblrActivity refused = Robolectric.buildActivity(SocialLinkWebviewTumblrActivity.class).setup().get();
        // A callback without a token closes the screen and starts nothing.
        pageFinished(refused, "http://app.example/user/social/tumblr/callback?save=true");
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
