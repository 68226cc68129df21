/*
 * Walks a picture from the confirm screen through the describe screen into LookUploadingService
 * and on to the pending uploads screen. Along the way it checks the intent the describe screen
 * sends, each look's status changes, the notification posted for each look and the server's
 * records. The helpers mimic a device: describe() and queued() drive the screens,
 * startedUploadService() drains the started-service queue for the upload start intent, and start()
 * feeds that intent to one service instance that screens binding to the service also reach. Tests
 * follow an upload by polling the status of the LookToUpload read from the start intent.
 */
package com.selvezo.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.service.LookUploadingService;
import com.selvezo.android.app.util.tagedittext.TagEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.api.UploadStoreAccess;

/** Jobs 53-55: describing the look, uploading it in the background, the pending uploads screen. */
@RunWith(RobolectricTestRunner.class)
public class LookUploadTest {

    /**
     * The application context the screens and the service run in; started services, popups,
     * notifications and connectivity are all read through its shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one service instance shared by every start command in a test; null until start() first
     * runs.
     */
    private LookUploadingService service;
    /**
     * Start id passed to onStartCommand, raised before each call so each command gets a new,
     * increasing id.
     */
    private int startId;

    @Before
    public void signIn() {
        TestEnv.signIn("alice@example.com", "alice123");
    }

    /** The describe screen, opened as the garment choice opens it after a picture was taken. */
    private CreateLookEditActivity describe(File photo) {
        // Both paths point at the same file with a file scheme prefix, so the picture also serves
        // as its own thumbnail.
        Intent confirm = new Intent(app, ConfirmPictureActivity.class)
                .putExtra("PHOTO_PATH", "file://" + photo.getAbsolutePath())
                .putExtra("THUMBNAIL_PATH", "file://" + photo.getAbsolutePath());
        ConfirmPictureActivity confirmActivity = Robolectric.buildActivity(ConfirmPictureActivity.class, confirm).setup().get();
        // Clicking row 0 picks the garment type and makes the confirm screen start the describe
        // screen, whose intent is read next from its started activities.
        shadowOf((ListView) confirmActivity.findViewById(android.R.id.list)).performItemClick(0); // BAG
        Intent edit = shadowOf(confirmActivity).getNextStartedActivity();
        // The describe screen is built from the exact intent the confirm screen started, so its
        // extras pass through unchanged, and it is then given window focus.
        return Robolectric.buildActivity(CreateLookEditActivity.class, edit).setup().windowFocusChanged(true).get();
    }

    private File photo(String name) throws Exception {
        File file = new File(CreateLookActivity.getAlbumDirectory(), name);
        // A 40 by 30 JPEG with orientation 0, which leaves the EXIF orientation tag unset.
        Pictures.writeJpeg(file, 40, 30, 0);
        return file;
    }

    /** The start intent CreateLookEditActivity sends to the upload service for this picture. */
    private Intent queued(File photo, String description) {
        CreateLookEditActivity edit = describe(photo);
        ((TextView) edit.findViewById(R.id.editText)).setText(description);
        // Pressing the next menu item hands the look to the upload service and closes the describe
        // screen.
        shadowOf(edit).clickMenuItem(R.id.next);
        return startedUploadService();
    }

    /** The last upload service start among the started services (the request services start too). */
    private Intent startedUploadService() {
        Intent found = null;
        // The loop drains Robolectric's queue of started services, so a later call only sees
        // starts made after this one; the last upload start wins, and null means none was made.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(LookUploadingService.class.getName())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * Runs a start command on the upload service, created at the first one; screens bind to that
     * same instance, as on a device.
     */
    private LookUploadingService start(Intent intent) {
        if (service == null) {
            // The service is created once, with the first intent; later calls reuse it, so queued
            // looks build up in the same instance.
            ServiceController<LookUploadingService> controller = Robolectric.buildService(LookUploadingService.class, intent).create();
            service = controller.get();
            Intent bind = new Intent(app, LookUploadingService.class);
            // Registering this instance's binder for bind intents makes activities that bind, such
            // as the pending uploads screen, reach the same service.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, LookUploadingService.class), service.onBind(bind));
        }
        // Flags are 0, and the pre-increment makes the first id 1.
        service.onStartCommand(intent, 0, ++startId);
        return service;
    }

    private Notification notification(LookToUpload look) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses the look's own notification id, which is how the tests tell one look's
        // notification from another's.
        return shadowOf(nm).getNotification(look.getNotificationId());
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The screen a notification opens (the last of its task stack). */
    private static Intent opens(Notification n) {
        // getSavedIntents gives the pending intent's stack in order; the last entry is the screen
        // that ends up in front.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected wifi network; offline clears the active network so it reads as
        // null.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private static void swipeAway(ListView list, int row) {
        // Children are offset by the header count, so row 0 is the first data row under the
        // header.
        View view = list.getChildAt(list.getHeaderViewsCount() + row);
        float y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture is a down near the left edge, a small move to x 60, a move to 80% of the
        // width and a release there; on a 500 pixel wide list it ends at x 400, a horizontal drag
        // across the row at its vertical centre.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, list.getWidth() * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, list.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void job53_describedLookIsQueuedForUpload() throws Exception {
        CreateLookEditActivity edit = describe(photo("describe.jpg"));
        assertEquals(edit.getString(R.string.wheretogetthis, "bag"), ((TextView) edit.findViewById(R.id.textView)).getText().toString());
        ((TextView) edit.findViewById(R.id.editText)).setText("Linen for the market");
        TagEditText tags = (TagEditText) edit.findViewById(R.id.multiAutoCompleteTextView);
        tags.requestFocus();
        InputConnection input = tags.onCreateInputConnection(new EditorInfo());
        input.commitText("sum", 1);
        // Committing the partial word asks for tag suggestions; exactly one must arrive before the
        // dropdown is opened by hand.
        TestEnv.waitUntil("tag suggestions", () -> tags.getAdapter().getCount() == 1);
        // Robolectric leaves the window's visibility GONE, which keeps the field from opening the
        // list by itself when the suggestions arrive.
        tags.showDropDown();
        assertEquals("summer", tags.getAdapter().getItem(0).toString());
        View list = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup content is either the list itself or a container whose first child is the
        // list, so both shapes are handled.
        ListView suggestions = list instanceof ListView ? (ListView) list : (ListView) ((ViewGroup) list).getChildAt(0);
        shadowOf(suggestions).performItemClick(0);
        // Here the word and the comma are committed separately, while the next commit sends both
        // at once, so either keyboard behaviour must yield one tag.
        input.commitText("linen", 1);
        input.commitText(",", 1);
        input.commitText("cotton,", 1); // a keyboard committing the word and its comma at once

        shadowOf(edit).clickMenuItem(R.id.next);
        Intent start = startedUploadService();
        LookToUpload look = start.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        assertEquals(Garment2.Type.BAG, look.getGarmentType());
        assertEquals("Linen for the market", look.getDescription());
        // On failure the message shows the field text and the parsed tags; the tags must also keep
        // entry order, the picked suggestion first and then the typed words.
        assertEquals(tags.getText().toString() + look.getTags(), 3, look.getTags().size());
        assertEquals("summer", look.getTags().get(0).getName());
        assertEquals("linen", look.getTags().get(1).getName());
        assertEquals("cotton", look.getTags().get(2).getName());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.upload_in_progress), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job53_pressingThePictureShowsItWholeUntilReleased() throws Exception {
        CreateLookEditActivity edit = describe(photo("press.jpg"));
        View scroll = edit.findViewById(R.id.lockableScrollView);
        // Once laid out, the form rests scrolled over the picture, so its scroll offset is
        // recorded before pressing.
        TestEnv.waitUntil("form shown over the picture", () -> scroll.getScrollY() > 0);
        int formPosition = scroll.getScrollY();
        View filler = edit.findViewById(R.id.filler);
        long t = SystemClock.uptimeMillis();
        filler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding the press scrolls to the top to show the whole picture; releasing must return to
        // the exact recorded offset.
        TestEnv.waitUntil("whole picture", () -> scroll.getScrollY() == 0);
        filler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        TestEnv.waitUntil("form back", () -> scroll.getScrollY() == formPosition);
    }

    @Test
    public void job54_queuedLookIsUploadedCreatedAndNotified() throws Exception {
        Intent intent = queued(photo("upload.jpg"), "Straw and linen");
        LookToUpload look = intent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(intent);
        // The status is read right after the start command returns, before the upload has
        // completed.
        assertEquals(LookToUpload.Status.UPLOADING_PICTURE, look.getUploadStatus());
        assertEquals(app.getString(R.string.upload_progress_title), title(notification(look)));
        assertEquals(DraftActivity.class.getName(), opens(notification(look)).getComponent().getClassName());

        TestEnv.waitUntil("look created", () -> look.getUploadStatus() == LookToUpload.Status.CREATED);
        String id = look.getCreatedLook().getId();
        // The server's record for the new id must match the description and the uploader's name in
        // its stored form.
        assertEquals("Straw and linen|[7]||alice", UploadStoreAccess.look(TestEnv.server(), id));
        Notification done = notification(look);
        assertEquals(app.getString(R.string.upload_done_title), title(done));
        Intent openLook = opens(done);
        assertEquals(LookActivity.class.getName(), openLook.getComponent().getClassName());
        // The done notification's target carries the created look as its one extra, read by
        // whatever key it uses.
        assertEquals(look.getCreatedLook(), openLook.getExtras().get(openLook.getExtras().keySet().iterator().next()));
        // Once created, the look has left the service's pending list.
        assertTrue(service.getPendingUploads().isEmpty());

        // a second look finishing afterwards leaves the first one's notification opening the first look
        File otherPicture = new File(CreateLookActivity.getAlbumDirectory(), "upload2.jpg");
        // A 30 by 40 picture differs from the 40 by 30 first one, so the server creates a second
        // look instead of merging it.
        Pictures.writeJpeg(otherPicture, 30, 40, 0); // not the same picture, so not merged
        Intent secondIntent = queued(otherPicture, "Second");
        LookToUpload second = secondIntent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(secondIntent);
        TestEnv.waitUntil("second look created", () -> second.getUploadStatus() == LookToUpload.Status.CREATED);
        assertNotEquals(id, second.getCreatedLook().getId());
        // After the second look finishes, the first look's notification must still open the first
        // look.
        Intent stillFirst = opens(notification(look));
        assertEquals(look.getCreatedLook(), stillFirst.getExtras().get(stillFirst.getExtras().keySet().iterator().next()));
    }

    @Test
    public void job54_samePictureAgainIsMergedAndBadPictureFails() throws Exception {
        File seedPicture = new File(CreateLookActivity.getAlbumDirectory(), "look1.png");
        try (InputStream in = getClass().getResourceAsStream("/img/look1.png")) {
            // The bundled picture is copied into the album so the upload sends a picture the
            // server already holds.
            Files.copy(in, seedPicture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        int looks = UploadStoreAccess.lookCount(TestEnv.server());
        Intent intent = queued(seedPicture, "Again");
        LookToUpload merged = intent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(intent);
        TestEnv.waitUntil("look merged", () -> merged.getUploadStatus() == LookToUpload.Status.MERGED);
        // A merge creates no look on the server, so the count taken before queueing is unchanged.
        assertEquals(looks, UploadStoreAccess.lookCount(TestEnv.server()));
        assertEquals("101", merged.getCreatedLook().getId());
        int tips = merged.getCreatedLook().getTop().getTips().size();
        assertTrue(tips > 0);
        // The title is the plural string for the tip count; three tips, for example, select the
        // plural form filled with 3.
        assertEquals(app.getResources().getQuantityString(R.plurals.merged_tip_count, tips, tips), title(notification(merged)));

        File gif = new File(CreateLookActivity.getAlbumDirectory(), "moving.gif");
        // A 10 by 10 GIF, which the upload refuses as a bad image format.
        Pictures.writeGif(gif);
        Intent badIntent = queued(gif, "Moving");
        LookToUpload bad = badIntent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(badIntent);
        TestEnv.waitUntil("upload refused", () -> bad.getUploadStatus() == LookToUpload.Status.BAD_IMAGE_FORMAT);
        Notification error = notification(bad);
        assertEquals(app.getString(R.string.upload_error_title), title(error));
        assertEquals(app.getString(R.string.bad_image_format), String.valueOf(error.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(DraftActivity.class.getName(), opens(error).getComponent().getClassName());
        // Only the refused look stays pending; the merged one has left the queue.
        assertEquals(1, service.getPendingUploads().size());
    }

    @Test
    public void job54_uploadWaitsForTheNetworkAndRetriesWhenItComesBack() throws Exception {
        setOnline(false);
        Intent intent = queued(photo("offline.jpg"), "Offline");
        LookToUpload look = intent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(intent);
        // While offline the look waits, and no upload request has reached the server.
        assertEquals(LookToUpload.Status.WAITING, look.getUploadStatus());
        assertEquals(0, TestEnv.server().requestCount("POST", "/v2/look/upload"));

        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets the connectivity receiver run and start the service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent restart = startedUploadService();
        // The restart carries no look, so it can only resume the looks already queued in the
        // service.
        assertTrue(restart != null && !restart.hasExtra("EXTRA_LOOK_TO_UPLOAD"));
        // It goes to the same instance, so the look that was waiting is the one that gets created.
        start(restart);
        TestEnv.waitUntil("look created", () -> look.getUploadStatus() == LookToUpload.Status.CREATED);
    }

    @Test
    public void job55_pendingUploadsAreListedRetriedAndSwipedAway() throws Exception {
        File gif = new File(CreateLookActivity.getAlbumDirectory(), "queued.gif");
        Pictures.writeGif(gif);
        Intent badIntent = queued(gif, "Moving");
        LookToUpload bad = badIntent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(badIntent);
        // The refused look is queued first and then a second one waits offline, giving the list
        // one row of each status.
        TestEnv.waitUntil("upload refused", () -> bad.getUploadStatus() == LookToUpload.Status.BAD_IMAGE_FORMAT);
        setOnline(false);
        Intent waitingIntent = queued(photo("waiting.jpg"), "Waiting");
        LookToUpload waiting = waitingIntent.getParcelableExtra("EXTRA_LOOK_TO_UPLOAD");
        start(waitingIntent);

        // The pending uploads screen is opened the way the error notification opens it.
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class, opens(notification(bad))).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.listView);
        // Child 0 is the header, so the refused row is child 1 and the waiting row is child 2.
        TestEnv.waitUntil("queue listed", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        assertEquals(drafts.getString(R.string.bad_image_format), ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString());
        assertEquals(drafts.getString(R.string.waiting_upload), ((TextView) list.getChildAt(2).findViewById(R.id.status)).getText().toString());

        // retry: the refused picture fails again and goes behind the waiting one, which is posted
        setOnline(true);
        // With the network back, resuming posts the waiting look; the refused picture fails again
        // and stays as the one remaining row.
        shadowOf(drafts).clickMenuItem(R.id.menu_resume_uploads);
        TestEnv.waitUntil("waiting look posted", () -> waiting.getUploadStatus() == LookToUpload.Status.CREATED);
        TestEnv.waitUntil("list updated", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);

        // Swiping the one data row removes it from the service's queue, which shows the empty view
        // and hides the list.
        swipeAway(list, 0);
        TestEnv.waitUntil("queue empty", () -> service.getPendingUploads().isEmpty());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
