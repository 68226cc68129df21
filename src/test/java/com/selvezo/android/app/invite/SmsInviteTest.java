/*
 * Tests inviting friends by SMS under Robolectric, from the drawer, the launch prompt and the feed
 * header, through to SmsInviteActivity. The nested Contacts provider, registered under the
 * contacts authority, serves three phone rows that setUp inserts. setUp also signs in and marks
 * the rating prompt as done. openInvite grants the two permissions and registers a proxy SMS
 * service before it starts the invite screen, so that ShadowSmsManager can record what is sent.
 * The launch prompt and the header are steered only by counters and timestamps written to
 * smsinvite_prefs before each launchHome. launchHome destroys the previous home screen, and
 * closeHome restores the crash handler that setUp replaced.
 */
package com.selvezo.android.app.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.internal.telephony.ISms;
import com.selvezo.android.app.R;
import com.selvezo.android.app.TestEnv;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.SmsInviteActivity;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.model.DrawerMenuItem;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 65: inviting friends by SMS, reached from the drawer, the automatic prompt and the feed
 * header, all ending in SmsInviteActivity which lists the phone's contacts and sends the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsInviteTest {

    /**
     * Milliseconds in one day, used to back-date the first-launch and last-header timestamps.
     */
    private static final long DAY = 86400000L;

    /** The phone's contacts: the data rows of ContactsContract that the app's query reads. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory database, because SQLiteDatabase.create(null) has no file, so its rows live
         * only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // display_name and data1 are the column names behind Phone.DISPLAY_NAME and
            // Phone.NUMBER, so rows inserted through those constants land in these columns.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored: any query on the authority reads the one data table and passes
            // the app's projection, selection and sort order straight to SQLite.
            return db.query("data", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri with the new row id appended, for example .../phones/1 for the
            // first contact.
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed; zero rows are reported as affected.
            return 0;
        }

        /**
         * Rows are never changed either; zero rows are reported.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * The handler found before setUp, put back in closeHome.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() {
        // the prompt chains the process's crash handler: a stand-in keeps the JVM's own out of it
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Ignores every uncaught exception while the test runs;
        // job65_launchPromptWaitsFourLaunchesAndDaysThenLaterNeverCancelAndCrash calls whatever
        // default handler is installed at that point.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> { });
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under ContactsContract.AUTHORITY, so the resolver's calls for
        // Phone.CONTENT_URI reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Names with accents let the search test check accent-insensitive matching.
        addContact("José Álvarez", "+34600111222");
        addContact("Mary Jones", "+15550100");
        addContact("Zoë Smith", "+15550199");
        TestEnv.signIn("alice@example.com", "alice123");
        // the rating prompt has had its turn
        prefs("apprate_prefs").edit().putBoolean("dont_show_again", true).commit();
    }

    private void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Goes through the resolver to Contacts.insert, the same path the app's reads take.
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Current home screen, null until the first launchHome; launchHome, closeHome and the prompt
     * tests read it.
     */
    private ActivityController<HomeActivity> running;

    /** A home screen left open hands its pending drawing on to the next test's sandbox. */
    @After
    public void closeHome() {
        if (running != null) {
            // Destroying the open home screen before the handler is restored lets teardown work
            // see the handler the test ran with.
            running.pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** A launch of the app: the previous launch's home screen is closed first, as on a phone. */
    private HomeActivity launchHome() {
        if (running != null) {
            // Only one home screen is alive at a time, so relaunching behaves like a new start of
            // the app.
            running.pause().stop().destroy();
        }
        running = Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs work posted during create and resume, such as showing the launch prompt's fragment,
        // before the caller looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return running.get();
    }

    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported once; null means nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static View button(DialogFragment dialog, int which) {
        // which is one of AlertDialog's BUTTON_ constants.
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    private static void click(DialogFragment dialog, int which) {
        button(dialog, which).performClick();
        // Idles the main looper so the click's posted effects, such as dismissing the dialog or
        // starting an activity, have happened before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The platform's SMS service, which SmsManager.divideMessage asks for the subscription: the
     * sandbox has none, so one that answers with default values is registered (ShadowSmsManager
     * then records what is sent).
     */
    private static void registerSmsService() {
        // One Binder object is answered to every asBinder call.
        final android.os.Binder binder = new android.os.Binder();
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> {
                    // Every method except asBinder answers by return type: 1 for int, false for
                    // boolean, 0 for long, and null for void and object results.
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == int.class) return 1;
                    if (type == boolean.class) return false;
                    if (type == long.class) return 0L;
                    return null;
                });
        // Registered under "isms", the service name that SmsManager looks up.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }

    /** SmsInviteActivity started with the very intent the program sent, contacts readable and SMS allowed. */
    private SmsInviteActivity openInvite(Intent intent) {
        // The permissions are granted before the build, so the activity finds them held and loads
        // the contacts at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        registerSmsService();
        // setup runs create, start and resume; the idle then lets the contact query fill the list.
        SmsInviteActivity invite = Robolectric.buildActivity(SmsInviteActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return invite;
    }

    private static ListView contactList(SmsInviteActivity invite) {
        return (ListView) invite.findViewById(R.id.listView);
    }

    private static int contactCount(SmsInviteActivity invite) {
        ListView list = contactList(invite);
        // The adapter count includes footer views, which are not contacts; with one footer, an
        // adapter count of 4 gives 3.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String nameAt(SmsInviteActivity invite, int position) {
        // In a cursor-backed list the item at a position is the cursor moved to that row.
        Cursor c = (Cursor) contactList(invite).getItemAtPosition(position);
        return c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
    }

    private static void search(SmsInviteActivity invite, String text, int expectedCount) {
        ((EditText) invite.findViewById(R.id.searchEditText)).setText(text);
        // Filtering can finish after setText returns, so the helper waits until the shown count
        // equals the expected one.
        TestEnv.waitUntil("contacts matching " + text, () -> contactCount(invite) == expectedCount);
    }

    /**
     * The position is passed as both the row position and the row id.
     */
    private static void tapContact(SmsInviteActivity invite, int position) {
        // a tap in a multiple-choice list flips the row's check mark, then tells the listener
        contactList(invite).performItemClick(null, position, position);
    }

    private static String selectedCount(SmsInviteActivity invite) {
        return ((TextView) invite.findViewById(R.id.contacts_selected_count_textView)).getText().toString();
    }

    /** The drawer's "invite friends" entry, or -1. */
    private static int inviteEntry(HomeActivity home) {
        // The drawer is the list with the platform's android.R.id.list id.
        ListView drawer = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            DrawerMenuItem item = (DrawerMenuItem) drawer.getAdapter().getItem(i);
            // Both the type and the title must match, so an item with the same title in another
            // section is not taken.
            if (item.getType() == DrawerMenuItem.Type.SECTION_SECONDARY && item.getTitleResId() == R.string.menu_invite) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void job65_noDrawerInviteWithoutTelephony() {
        // Without the telephony feature the drawer leaves out the invite entry, so inviteEntry
        // returns -1.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertEquals(-1, inviteEntry(launchHome()));
    }

    @Test
    public void job65_drawerInviteSendsSmsToChosenContact() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        HomeActivity home = launchHome();
        int position = inviteEntry(home);
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, position, position);
        // The drawer tap must have started SmsInviteActivity; the same intent is then used to open
        // it.
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(SmsInviteActivity.class.getName(), sent.getComponent().getClassName());

        SmsInviteActivity invite = openInvite(sent);
        // All three rows of the provider are listed before any search.
        assertEquals(3, contactCount(invite));
        View send = invite.findViewById(R.id.sendButton);
        // Send stays disabled until at least one contact is checked.
        assertFalse(send.isEnabled());
        // the search ignores accents: "zoe" finds "Zoë Smith", "jose" finds "José Álvarez"
        search(invite, "zoe", 1);
        // After the second search the only row left is the contact with the accented name, at
        // position 0.
        search(invite, "jose", 1);
        assertEquals("José Álvarez", nameAt(invite, 0));
        tapContact(invite, 0);
        // One selection uses the singular "friend".
        assertEquals("1 friend selected", selectedCount(invite));
        assertTrue(send.isEnabled());

        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The review dialog is found by its fragment tag once the click's work has run.
        DialogFragment review = (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag("reviewMessageDialog");
        EditText message = (EditText) review.getDialog().findViewById(R.id.editText);
        // The message box starts with the sms_invite_review_text string and may be edited before
        // sending.
        assertEquals(invite.getString(R.string.sms_invite_review_text), message.getText().toString());
        message.setText("Come and see my looks");
        // The neutral button sends the message.
        click(review, AlertDialog.BUTTON_NEUTRAL);

        // The text is sent as multipart, so the parts joined back together must give the edited
        // message unchanged.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+34600111222", sms.getDestinationAddress());
        assertEquals("Come and see my looks", String.join("", sms.getParts()));
        assertEquals("Invitation sent to 1 friend", ShadowToast.getTextOfLatestToast());
        // After sending, a toast confirms and the invite screen closes itself.
        assertTrue(invite.isFinishing());
    }

    /** Launches home after the given launches counted since the given first launch; returns the invite prompt, if shown. */
    private DialogFragment promptOnLaunch(long launchesBefore, long firstLaunchDaysAgo, int timesShown) {
        // Sets the state the next launch checks: launch_count holds the earlier launches,
        // date_firstlaunch is back-dated by the given number of days, and number_of_launches holds
        // timesShown, the times the prompt was already shown.
        prefs("smsinvite_prefs").edit().putLong("launch_count", launchesBefore)
                .putLong("date_firstlaunch", System.currentTimeMillis() - firstLaunchDaysAgo * DAY)
                .putInt("number_of_launches", timesShown).commit();
        HomeActivity home = launchHome();
        // Null when this launch showed no prompt.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("sendSmsDialog");
    }

    @Test
    public void job65_launchPromptSendOpensSmsInvite() {
        // Three earlier launches plus this one make four, and five days have passed, so the prompt
        // shows.
        DialogFragment prompt = promptOnLaunch(3, 5, 0);
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SmsInviteActivity.class.getName(), nextStarted(running.get()));
        // Choosing send stores dont_show_again, so the prompt never returns.
        assertTrue(prefs("smsinvite_prefs").getBoolean("dont_show_again", false));
    }

    @Test
    public void job65_launchPromptWaitsFourLaunchesAndDaysThenLaterNeverCancelAndCrash() {
        SharedPreferences sms = prefs("smsinvite_prefs");
        // first launch: counted, nothing shown
        assertNull(launchHome().getSupportFragmentManager().findFragmentByTag("sendSmsDialog"));
        // A launch without saved state stores launch_count 1 and shows nothing.
        assertEquals(1, sms.getLong("launch_count", 0));
        // enough launches but too few days
        assertNull(promptOnLaunch(3, 3, 0));

        // shown: "never" is offered only from the fourth showing; "later" starts counting again
        DialogFragment prompt = promptOnLaunch(3, 5, 0);
        // With timesShown 0 the "never" button is hidden; it appears from timesShown 4 on.
        assertEquals(View.GONE, button(prompt, AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(prompt, AlertDialog.BUTTON_NEUTRAL);
        // "Later" resets launch_count to 0, so four more launches are needed.
        assertEquals(0, sms.getLong("launch_count", -1));
        // After the reset this launch counts only 1, so no prompt.
        assertNull(launchHome().getSupportFragmentManager().findFragmentByTag("sendSmsDialog"));

        // cancelling counts as "later"
        prompt = promptOnLaunch(3, 5, 1);
        // Cancelling the dialog resets launch_count to 0, exactly as "later" does.
        prompt.getDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, sms.getLong("launch_count", -1));

        // a crash, recorded by the handler the prompt installed, keeps it away
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        // With the crash recorded, a state that would otherwise qualify shows no prompt.
        assertNull(promptOnLaunch(3, 5, 4));
        // Clearing the recorded crash lets the prompt show again.
        prefs("apprate_prefs").edit().putBoolean("pref_app_has_crashed", false).commit();

        // timesShown 4 is a fourth showing, so "never" is offered.
        prompt = promptOnLaunch(3, 5, 4);
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        // "Never" starts no invite screen.
        assertNull(nextStarted(running.get()));
        // After "never" the prompt stays away even when launches and days qualify.
        assertNull(promptOnLaunch(3, 5, 5));
    }

    /** The home feed once its first page is in; whether it carries the invite header. */
    private static RecyclerView feed(HomeActivity home) {
        // Waits until the feed holds more than three items, so the header, if any, has been added
        // before callers inspect the feed.
        TestEnv.waitUntil("home feed", () -> home.findViewById(R.id.listView) != null
                && ((RecyclerView) home.findViewById(R.id.listView)).getAdapter().getItemCount() > 3);
        return (RecyclerView) home.findViewById(R.id.listView);
    }

    private static boolean hasInviteHeader(HomeActivity home) {
        RecyclerView.Adapter adapter = feed(home).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The feed reports view types as ordinals of BaseViewModel.ViewType, so the header is
            // found by comparing against HEADER_SMS_INVITE's ordinal.
            if (adapter.getItemViewType(i) == BaseViewModel.ViewType.HEADER_SMS_INVITE.ordinal()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job65_feedHeaderInviteOpensSmsInvite() {
        // A header launch count of 1 marks an earlier launch, so this one may show the header.
        prefs("smsinvite_prefs").edit().putInt("pref_header_launch_count", 1).commit();
        HomeActivity home = launchHome();
        feed(home).findViewById(R.id.button_invite).performClick();
        assertEquals(SmsInviteActivity.class.getName(), nextStarted(home));
        // Tapping invite removes the header from the open feed at once.
        assertFalse(hasInviteHeader(home));
        // inviting once is enough: the header is not offered again
        assertFalse(hasInviteHeader(launchHome()));
    }

    @Test
    public void job65_feedHeaderNotOnFirstLaunchAndCloseWaitsADay() {
        SharedPreferences sms = prefs("smsinvite_prefs");
        // With no saved header state, the first launch shows no header.
        assertFalse(hasInviteHeader(launchHome()));

        HomeActivity home = launchHome();
        feed(home).findViewById(R.id.button_close).performClick();
        assertFalse(hasInviteHeader(home));
        assertNull(nextStarted(home));
        // Closing the header starts nothing and stores one dismissal.
        assertEquals(1, sms.getInt("pref_header_dismiss_count", 0));
        // closed less than a day ago
        assertFalse(hasInviteHeader(launchHome()));
        // a day later it is back, until it has been closed four times
        sms.edit().putLong("pref_header_last_launch", System.currentTimeMillis() - 2 * DAY).commit();
        // With the last showing two days back, the header returns.
        assertTrue(hasInviteHeader(launchHome()));
        sms.edit().putInt("pref_header_dismiss_count", 4).commit();
        // After four dismissals it stays away whatever the dates.
        assertFalse(hasInviteHeader(launchHome()));
    }

    @Test
    public void job65_contactsNeedPermissionsOrTheScreenCloses() {
        // Built without granted permissions, so the screen asks for READ_CONTACTS first and adds
        // no contact list fragment.
        SmsInviteActivity refused = Robolectric.buildActivity(SmsInviteActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(refused.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        // Request code 1 with both permissions denied makes the screen finish.
        refused.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        SmsInviteActivity granted = Robolectric.buildActivity(SmsInviteActivity.class).setup().get();
        // Granted before the callback, so checks the screen makes after it see the permissions as
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        granted.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(granted.isFinishing());
        assertEquals(3, contactCount(granted));
    }

    @Test
    public void job65_selectAllFollowsTheSearchAndSelectionSurvivesIt() {
        // An empty intent is enough to open the invite screen.
        SmsInviteActivity invite = openInvite(new Intent());
        // The toggle with id checkBox is the "select all" switch.
        ToggleButton all = (ToggleButton) invite.findViewById(R.id.checkBox);
        // Only two of the three names contain "m".
        search(invite, "m", 2);
        // Ticking "all" checks only the rows the search shows.
        all.performClick();
        assertEquals("2 friends selected", selectedCount(invite));
        // back to every contact: the two stay checked, José does not
        search(invite, "", 3);
        ListView list = contactList(invite);
        // Row 0 was filtered out when "all" was ticked, so it stays unchecked.
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1) && list.isItemChecked(2));
        // unticking "all" clears the whole list shown; Send is then off
        all.performClick();
        assertEquals("0 friends selected", selectedCount(invite));
        assertFalse(invite.findViewById(R.id.sendButton).isEnabled());
        // Taps on rows 1, 2 and then 1 again leave only row 2 checked.
        tapContact(invite, 1);
        tapContact(invite, 2);
        tapContact(invite, 1);
        assertEquals("1 friend selected", selectedCount(invite));
        // Ticking "all" again checks all three shown rows, including the one already checked.
        all.performClick();
        assertEquals("3 friends selected", selectedCount(invite));

        invite.findViewById(R.id.sendButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment review = (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag("reviewMessageDialog");
        click(review, AlertDialog.BUTTON_NEUTRAL);
        // Three recipients use the plural wording.
        assertEquals("Invitations sent to 3 friends", ShadowToast.getTextOfLatestToast());
    }
}
