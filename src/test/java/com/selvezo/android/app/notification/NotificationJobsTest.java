/*
 * Robolectric tests of the notification list screen, push registration and the push receiver, all
 * running against the TestEnv test server. The home() and openList() helpers sign in and open
 * screens. The openList() helper also stores the list's RecyclerView in the list field, which
 * row() and rowText() read, so it must run before either of them. The push tests build receive
 * broadcasts with push() and read the posted notification through receive(). Because receive()
 * cancels every notification after reading one, the next receive() or receiveNothing() starts from
 * an empty notification manager.
 */
package com.selvezo.android.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.NotificationsActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.service.LookUploadingService;
import com.selvezo.android.app.util.gcm.PushRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 57 (notification list), 58 (push registration) and 59 (receiving a push). */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Path of the device registration endpoint; the tests count POST requests to it on the test
     * server to tell whether a registration happened.
     */
    private static final String REGISTER = "/v2/me/device/register";

    /**
     * Application-level context, used for broadcasts, shared preferences and activities started
     * outside any activity, such as the deep link routed by a home built in the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs alice in, opens home and waits for the account (unread count) that home fetches. */
    private HomeActivity home() {
        TestEnv.signIn("alice@example.com", "alice123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The account is fetched asynchronously after home starts, so getAccount() stays null
        // until then; the tests read the unread count from it right after this returns.
        TestEnv.waitUntil("account", () -> SessionManager.getInstance().getAccount() != null);
        return home;
    }

    /**
     * Set only by openList(); row() and rowText() dereference it, so calling them before
     * openList() throws.
     */
    private RecyclerView list;

    /**
     * Builds the list screen from the intent home started, since getNextStartedActivity() only
     * records the intent and does not run the activity.
     */
    private NotificationsActivity openList(Intent intent) {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.listView);
        // Position 1 is the first real notification because 0 is the padding header. Rows appear
        // only after the page loads and lays out, so this waits for that row's text.
        TestEnv.waitUntil("notification rows", () -> rowText(1) != null);
        return screen;
    }

    /** The row at adapter position i (0 is the padding header). */
    private View row(int i) {
        // findViewByPosition gives null for positions that are not laid out yet, which rowText()
        // relies on while polling.
        return list.getLayoutManager().findViewByPosition(i);
    }

    private CharSequence rowText(int i) {
        // Returns null, rather than throwing, when the row is not laid out or has no notification
        // text view, so the waitUntil in openList can keep polling.
        TextView text = row(i) == null ? null : (TextView) row(i).findViewById(R.id.notificationTextView);
        return text == null ? null : text.getText();
    }

    @Test
    public void job57_drawerBadgeOpensNotificationListAndClearsUnreadCount() {
        HomeActivity home = home();
        // The fixture account starts with four unread notifications, and opening the list must
        // bring this to zero.
        assertEquals(4, SessionManager.getInstance().getAccount().getUnreadNotificationCount());
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        // The notification badge sits in the drawer's first child; clicking it only records a
        // start intent for the list screen.
        drawer.getChildAt(0).findViewById(R.id.nb_notifications).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());

        NotificationsActivity screen = openList(next);
        // newest first; the marketing row names its sender and shows the message
        assertEquals("acme", rowText(1).toString());
        assertEquals("Summer sale: 20% off everything at Acme",
                ((TextView) row(1).findViewById(R.id.messageTextView)).getText().toString());
        assertTrue(rowText(2).toString().startsWith("bob replied to your tip"));
        // Newest first: row 1 is the marketing message, row 2 the reply and row 5 the oldest, the
        // look like.
        assertTrue(rowText(5).toString().startsWith("bob liked your look"));

        // Opening the list resets the unread count in the session's account.
        assertEquals(0, SessionManager.getInstance().getAccount().getUnreadNotificationCount());
        Intent service = null;
        // Keeps the last started service that carries the unread-count extra, ignoring other
        // services the screen may start.
        for (Intent started : shadowOf(screen).getAllStartedServices()) {
            if (started.hasExtra("EXTRA_UNREAD_NOTIFICATION_COUNT")) service = started;
        }
        assertEquals(LookUploadingService.class.getName(), service.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, service.getIntExtra("EXTRA_UNREAD_NOTIFICATION_COUNT", -1));

        // a tap on the "liked your look" row opens that look
        row(5).performClick();
        Intent look = shadowOf(screen).getNextStartedActivity();
        assertEquals(LookActivity.class.getName(), look.getComponent().getClassName());
        // The look handed to LookActivity carries its API URL, built on the test server's base
        // URL.
        assertEquals(TestEnv.server().getBaseUrl() + "/v2/look/101", ((Look2) look.getParcelableExtra("EXTRA_LOOK_OK")).getUrl());
    }

    @Test
    public void job57_rowsOpenUserOrDeepLinkAndAnEmptyPageEndsPaging() {
        HomeActivity home = home();
        // the deep link /notifications reaches the same screen
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://lookfinder.example/notifications"));
        // A home built with the VIEW intent routes the link and starts the list screen from the
        // application, so the next started activity is read from the app shadow, not from a home
        // activity.
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());

        NotificationsActivity screen = openList(next);
        // the footer asked for page 2, which is empty: paging stops and the footer goes
        TestEnv.waitUntil("page 2", () -> TestEnv.server().requestCount("GET", "/v2/me/notification") == 2);
        // Six items are the padding header plus five notifications: the footer row is gone once
        // page 2 comes back empty.
        TestEnv.waitUntil("footer removed", () -> list.getAdapter().getItemCount() == 6);

        // "carol is now following you": the row and the avatar open carol
        View follower = row(4);
        follower.performClick();
        Intent user = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("carol", ((User) user.getParcelableExtra("USER_INFO_EXTRA")).getName());
        follower.findViewById(R.id.tagPicture).performClick();
        assertEquals("carol", ((User) shadowOf(screen).getNextStartedActivity().getParcelableExtra("USER_INFO_EXTRA")).getName());

        // the marketing row hands its link to home, whose router opens the tag
        row(1).performClick();
        Intent deepLink = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), deepLink.getComponent().getClassName());
        // The marketing row does not open the tag itself; it starts home with its link as the
        // intent data.
        assertEquals(TestEnv.server().getBaseUrl() + "/tag/summer", deepLink.getDataString());
        // Feeding that intent to a fresh home checks that home's link router turns a tag link into
        // TagActivity.
        Robolectric.buildActivity(HomeActivity.class, deepLink).setup();
        assertEquals(TagActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private SharedPreferences pushPrefs() {
        // Private preferences file where PushRegistration keeps registration_id, appVersion and
        // onServerExpirationTimeMs, which the tests read and overwrite.
        return app.getSharedPreferences("PushRegistration", Context.MODE_PRIVATE);
    }

    @Test
    public void job58_homeRegistersTheDeviceForPush() {
        home();
        // Registration runs asynchronously, so the test waits for a stored registration id before
        // counting requests.
        TestEnv.waitUntil("registration stored", () -> !pushPrefs().getString("registration_id", "").isEmpty());
        assertEquals(1, TestEnv.server().requestCount("POST", REGISTER));
        // The stored version must equal 1, which is the value the later test resets to 0 to
        // simulate an upgrade.
        assertEquals(1, pushPrefs().getInt("appVersion", 0));
        long week = pushPrefs().getLong("onServerExpirationTimeMs", 0) - System.currentTimeMillis();
        // 604800000 ms is 7 days (7 × 24 × 3600 × 1000). The expiry is set at registration, so the
        // time left is at most a week, and the lower bound allows 800000 ms (about 13 minutes) for
        // the test to run.
        assertTrue(week > 604000000L && week <= 604800000L);
    }

    @Test
    public void job58_registersAgainOnlyForANewVersionOrAfterAWeek() {
        TestEnv.signIn("alice@example.com", "alice123");
        // Calls initialize directly, without home, so each later call controls exactly one
        // registration attempt.
        PushRegistration.initialize(app);
        TestEnv.waitUntil("first registration", () -> TestEnv.server().requestCount("POST", REGISTER) == 1
                && !pushPrefs().getString("registration_id", "").isEmpty());
        // Nothing is awaited here; the final count of 3 proves this call added no POST.
        PushRegistration.initialize(app); // same version, fresh: nothing to do

        // A stored version of 0 differs from the current one, so the next initialize must register
        // again and rewrite the version to 1.
        pushPrefs().edit().putInt("appVersion", 0).commit();
        PushRegistration.initialize(app);
        TestEnv.waitUntil("new version", () -> pushPrefs().getInt("appVersion", 0) == 1);

        // An expiry 1 ms in the past counts as expired and forces a new registration, which stores
        // a future expiry.
        pushPrefs().edit().putLong("onServerExpirationTimeMs", System.currentTimeMillis() - 1).commit();
        PushRegistration.initialize(app);
        TestEnv.waitUntil("expired", () -> pushPrefs().getLong("onServerExpirationTimeMs", 0) > System.currentTimeMillis());
        // 3 = the first registration + the version change + the expiry; the fresh call in between
        // added none.
        assertEquals(3, TestEnv.server().requestCount("POST", REGISTER));
    }

    /** A push as GCM delivers it to the app's receiver. */
    private Intent push(String actionType) {
        // The trigger and look URLs are built on the test server's base URL so any follow-up
        // fetches by the receiver reach that server.
        String base = TestEnv.server().getBaseUrl();
        // The receive action that push messages are delivered with; the extras below are the
        // payload fields the receiver reads.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("action_type", actionType);
        push.putExtra("trigger_type", "user");
        push.putExtra("trigger_name", "bob");
        push.putExtra("trigger_url", base + "/v2/user/bob");
        push.putExtra("date", "2024-05-07T12:00:00+00:00");
        push.putExtra("trigger_picture_url", base + "/img/avatar2.png");
        push.putExtra("look_url", base + "/v2/look/101");
        return push;
    }

    private android.app.Notification receive(Intent push) {
        app.sendBroadcast(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for exactly one posted notification; a leftover from an earlier receive would make
        // the count 2 and this wait would never succeed.
        TestEnv.waitUntil("notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        android.app.Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // Cancelling here lets the next receive() or receiveNothing() in the same test count from
        // zero.
        manager.cancelAll();
        return posted;
    }

    @Test
    public void job59_pushBecomesANotificationThatOpensTheUser() {
        TestEnv.signIn("alice@example.com", "alice123");
        android.app.Notification posted = receive(push("like_your_look"));
        assertEquals("StyleFinder", shadowOf(posted).getContentTitle().toString());
        assertEquals("bob liked your look", shadowOf(posted).getContentText().toString());
        assertNotNull(posted.getLargeIcon());
        assertNotNull(posted.sound);
        // The LED colour is compared exactly to the literal; the marketing test shows it drops to
        // 0 once the light setting is off.
        assertEquals(0xffed145b, posted.ledARGB);
        // The notification's content intent is a PendingIntent; its saved intent shows which
        // screen a tap would open.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(UserActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(TestEnv.server().getBaseUrl() + "/v2/user/bob", tap.getDataString());
        assertEquals("bob", ((User) tap.getParcelableExtra("USER_INFO_EXTRA")).getName());
        // This extra marks the user screen as opened from a push.
        assertTrue(tap.getBooleanExtra("StartedByPushNotification", false));
    }

    @Test
    public void job59_skipsNonMessagesAndSignedOutAndFollowsTypeAndSettings() {
        // No session yet, so the receiver must post nothing.
        receiveNothing(push("like_your_look")); // signed out
        TestEnv.signIn("alice@example.com", "alice123");
        Intent deleted = push("like_your_look");
        // The deleted_messages type only reports dropped messages and must not become a
        // notification.
        deleted.putExtra("message_type", "deleted_messages");
        receiveNothing(deleted);

        // For the look_you_follow type the text names the tip and the tap opens the look instead
        // of the user.
        android.app.Notification tip = receive(push("look_you_follow"));
        assertEquals("bob added a tip to a look you follow", shadowOf(tip).getContentText().toString());
        Intent look = shadowOf(tip.contentIntent).getSavedIntent();
        assertEquals(LookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(TestEnv.server().getBaseUrl() + "/v2/look/101", ((Look2) look.getParcelableExtra("EXTRA_LOOK_OK")).getUrl());

        // sound and light switched off in the notification settings
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_notifications_sound", false).putBoolean("key_notifications_led", false).commit();
        Intent marketing = push("marketing");
        // Marketing pushes carry their own link and message extras, which replace the text built
        // from the trigger fields.
        marketing.putExtra("link", "http://lookfinder.example/tag/summer");
        marketing.putExtra("message", "Summer sale");
        android.app.Notification sale = receive(marketing);
        assertEquals("Summer sale", shadowOf(sale).getContentText().toString());
        assertNull(sale.sound);
        // With the LED setting off the colour is 0, and with sound off no sound is attached.
        assertEquals(0, sale.ledARGB);
        Intent home = shadowOf(sale.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The link is passed to home unchanged, for home's router to resolve.
        assertEquals("http://lookfinder.example/tag/summer", home.getDataString());
    }

    /** The receiver answers the push without posting anything. */
    private void receiveNothing(Intent push) {
        app.sendBroadcast(push);
        // Idling the main looper runs the broadcast's receiver before the count is checked, so a
        // notification it posted would be seen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
