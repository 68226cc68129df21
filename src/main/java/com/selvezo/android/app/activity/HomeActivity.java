/*
 * Main screen for a logged-in user; without a session it opens SignUpLoginActivity and finishes.
 * It hosts a navigation drawer whose rows are menuItems, drawn by MenuAdapter, and tracks the
 * chosen row in selectedPosition, where 2 is the home feed and 0 the user profile. Drawer clicks
 * either swap the content fragment, through a back stack cleared down to the feed added in
 * onCreate, or open another activity or dialog and restore the previous selection. Emptying the
 * back stack reselects the feed, except for the pop that replaceFragment triggers itself, which
 * suppressBackStackSync skips. The selection and search-item visibility survive recreation through
 * BundleCache under "HOME_ACTIVITY", and deep links are routed on create and on each new intent.
 */
package com.selvezo.android.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.koushikdutta.ion.Ion;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.settings.SettingsActivity;
import com.selvezo.android.app.adapter.MenuAdapter;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.fragment.BrowseFragment;
import com.selvezo.android.app.fragment.HomeFeedFragment;
import com.selvezo.android.app.fragment.UserFragment;
import com.selvezo.android.app.fragment.WebViewFragment;
import com.selvezo.android.app.fragment.dialog.FeedbackDialog;
import com.selvezo.android.app.fragment.feed.UnansweredFeedFragment;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.DrawerMenuItem;
import com.selvezo.android.app.request.SignOutRequest;
import com.selvezo.android.app.request.ValidationEmailRequest;
import com.selvezo.android.app.response.ActionResponse;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.DeepLinkRouter;
import com.selvezo.android.app.util.gcm.PushRegistration;
import com.selvezo.android.app.util.invite.RatingPrompt;
import com.selvezo.android.app.util.invite.SmsInvitePrompt;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.util.tutorial.TutorialFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the main content of the app after the user has logged in.
 */
public class HomeActivity extends BaseActivity
    implements FragmentManager.OnBackStackChangedListener, AdapterView.OnItemClickListener {
  /**
   * Drawer rows in display order; list positions index this list directly, so 0 is the user row
   * and 2 the home feed. The invite row is added only on devices with telephony, which shifts
   * every later row by one.
   */
  private ArrayList<DrawerMenuItem> menuItems;
  private DrawerLayout drawerLayout;
  private Toolbar toolbar;
  private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
  /**
   * Set by replaceFragment and cleared on the next back-stack change, so that change does not
   * reset the selection to the home feed.
   */
  private boolean suppressBackStackSync;
  private MenuAdapter menuAdapter;
  private RefreshListener refreshListener;
  /**
   * Starts at 2, the home feed fragment that onCreate adds.
   */
  private int selectedPosition = 2;
  /**
   * Visibility of the search menu item; set false for the forum and FAQ web views and true for the
   * feeds.
   */
  private boolean displayMenu = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A null bundle means nothing is cached under this key, and it is treated as a first display:
    // tutorial, feed fragment and session refresh.
    final Bundle cachedState =
        BundleCache.getInstance().getBundleIfProvided("HOME_ACTIVITY", savedInstanceState);
    SessionManager sessionManager = SessionManager.getInstance();

    // finish() does not end onCreate, so the rest of the setup sits in the else branch.
    if (!sessionManager.isLoggedIn()) {
      startActivity(new Intent(this, SignUpLoginActivity.class));
      finish();
    } else {
      setContentView(R.layout.activity_home);
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowHomeEnabled(true);

      getSupportFragmentManager().addOnBackStackChangedListener(this);
      drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.old_password,
          R.string.old_password);
      drawerLayout.setDrawerListener(drawerToggle);
      drawerToggle.syncState();

      setUpDrawerMenu();

      if (cachedState == null && !((SelveZoApp) getApplication()).isTestsRunning()) {
        // The name is HTML-encoded before it enters the HTML string, so characters such as < in it
        // show as text rather than being read as markup.
        Spanned uploadTips = Html.fromHtml(getString(R.string.tutorial_send_pictures,
            TextUtils.htmlEncode(sessionManager.getUser().getName())));
        new TutorialFragment.TutorialBuilder(this)
            .addStepWithViewId(R.id.action_expand, uploadTips, "UPLOAD_BUTTON_KEY")
            .addStepWithViewId(R.id.button_like, getText(R.string.tutorial_favorites_look), "LIKE_BUTTON")
            .addStepWithTag("WANT_TOGGLE_BUTTON", getText(R.string.tutorial_want_tips),
                "WANT_TOGGLE_BUTTON")
            .show();
      }

      if (cachedState ==  null) {
        // After the process was killed the fragment manager restores the feed fragment itself.
        if (savedInstanceState == null) {
          FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
          fragmentTransaction.add(R.id.fragmentContainer, new HomeFeedFragment());
          fragmentTransaction.commit();
        }
        // The feed at position 2 runs without this toolbar.
        toolbar.setVisibility(View.GONE);

      } else {
        // Positions 2 and 0 hide the toolbar here just as updateToolbar does; any other position
        // shows its row's title.
        selectedPosition = cachedState.getInt("EXTRA_SELECTED_POSITION");
        displayMenu = cachedState.getBoolean("EXTRA_DISPLAY_MENU");

        if (selectedPosition == 2 || selectedPosition == 0) {
          toolbar.setVisibility(View.GONE);
        } else {
          getSupportActionBar().setTitle(menuItems.get(selectedPosition).getTitleResId());
        }
      }

      trackSelectedScreen();

      menuAdapter.setSelectedPosition(selectedPosition);
      // With no account yet in the session, refreshSession is called to load it.
      if (cachedState ==  null && sessionManager.getAccount() ==  null) {
        Analytics.logDebug("HOME_ACTIVITY",
            "no account this must be the first time home is displayed");
        refreshSession(sessionManager);
      }


      PushRegistration.initialize(getApplicationContext());
      showSetupPrompts();
      DeepLinkRouter.route(this, getIntent().getData());
    }
  }

  /**
   * Rows whose GA title is null send nothing; a title T is tracked as screen T with the label T +
   * "View".
   */
  private void trackSelectedScreen() {

    final String gaTitle = menuItems.get(selectedPosition).getGaTitle();
    if (gaTitle != null) {
      Analytics.trackScreen(this, gaTitle, gaTitle + "View", new HashMap<String, String>());
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs each time the screen comes back into view, so the search item and the drawer rows are
    // redrawn.
    supportInvalidateOptionsMenu();
    menuAdapter.notifyDataSetChanged();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancels the Ion requests grouped under this activity.
    Ion.getDefault(this).cancelAll(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Bundle bundle = new Bundle();
    bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    bundle.putInt("EXTRA_SELECTED_POSITION", selectedPosition);
    bundle.putBoolean("EXTRA_DISPLAY_MENU", displayMenu);
    BundleCache.getInstance().putBundle("HOME_ACTIVITY", bundle);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Deep links that arrive while the activity already exists come here instead of to onCreate.
    DeepLinkRouter.route(this, intent.getData());
  }

  private void buildMenuItems() {

    menuItems = new ArrayList<DrawerMenuItem>();
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.USER, UserFragment.class,
        "me/profile"));

    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SEPARATOR));

    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_PRIMARY, R.string.menu_home_feed,
          R.drawable.ic_actionnav_home, HomeFeedFragment.class, "me/feed"));
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_PRIMARY, R.string.menu_browse,
        R.drawable.ic_actionnav_search, BrowseFragment.class, "browse"));
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_PRIMARY,
        R.string.menu_latest_request,
        R.drawable.ic_actionnav_latestrequest, UnansweredFeedFragment.class,
        "needanswer"));
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_PRIMARY, R.string.menu_forum,
        R.drawable.ic_actionnav_forum, WebViewFragment.class, "forum"));

    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SEPARATOR));

    // The invite row sends SMS, so it appears only when the device has the telephony feature.
    if (hasTelephony()) {
      menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_SECONDARY,
          R.string.menu_invite,
          R.drawable.ic_actionnav_invitefriends, UnansweredFeedFragment.class, ""));
    }

    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_SECONDARY, R.string.menu_settings,
        R.drawable.ic_actionnav_settings));
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_SECONDARY, R.string.menu_faq,
        R.drawable.ic_actionnav_faq, WebViewFragment.class, "faq"));
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_SECONDARY, R.string.menu_feedback,
        R.drawable.ic_actionnav_feedback));
    menuItems.add(new DrawerMenuItem(DrawerMenuItem.Type.SECTION_SECONDARY, R.string.menu_logout,
        R.drawable.ic_actionnav_logout));
  }

  @Override
  public boolean shouldLockOrientation() {
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    // Kept so that rows which open another screen or dialog can put the drawer highlight back.
    final int previousPosition = selectedPosition;

    if (position < 0) {
      return;
    }

    // Tapping the current row only closes the drawer.
    if (position == selectedPosition) {
      closeDrawer();
      return;
    }

    selectItem(position);
    trackSelectedScreen();
    final FragmentManager fragmentManager = getSupportFragmentManager();
    // The feed at position 2 is the base fragment under the back stack, so popping every entry
    // shows it again without a new instance.
    if (position == 2) {
      displayMenu = true;
      fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      closeDrawer();
    } else {
      DrawerMenuItem item = menuItems.get(position);
      AppEventsLogger logger = AppEventsLogger.newLogger(this);

      try {
      if (item.getType() == DrawerMenuItem.Type.USER) {
        logger.logEvent("ProfileTab");
        replaceFragment(fragmentManager, UserFragment.newInstance
            (SessionManager.getInstance().getUser(), null));
      } else {
        // Rows are told apart by title resource, not position, because the optional invite row
        // shifts positions.
        switch (item.getTitleResId()) {
          case R.string.menu_latest_request:
          case R.string.menu_home_feed:
            // Created by reflection, which needs a public no-argument constructor; any reflective
            // exception is caught below.
            Fragment fragment = item.getFragmentClass().newInstance();

            displayMenu = true;
            replaceFragment(fragmentManager, fragment);
            break;
          case R.string.menu_browse:
            logger.logEvent("BrowseTab");

            startActivity(new Intent(this, SearchActivity.class));
            // Search opens as its own activity, so the drawer highlight returns to the previous
            // row.
            selectItem(previousPosition);
            break;

          case R.string.menu_forum:
            logger.logEvent("CommunityTab");

            String url = "https://app.example/forum?webview=1&token="
                + SessionManager.getInstance().getAccessToken();
            // Web-view screens hide the search item.
            displayMenu = false;
            replaceFragment(fragmentManager, WebViewFragment.newInstance(url));
            break;
          case R.string.menu_faq:
            displayMenu = false;
            replaceFragment(fragmentManager, WebViewFragment.newInstance("http://app.example/faq?webview=1"));
            break;
          case R.string.menu_invite:
            SmsInvitePrompt smsInvitePrompt = new SmsInvitePrompt(HomeActivity.this);
            smsInvitePrompt.onSend();
            selectItem(previousPosition);
            break;
          case R.string.menu_settings:
            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivity(intent);
            selectItem(previousPosition);
            break;
          case R.string.menu_feedback:
            new FeedbackDialog().show(getSupportFragmentManager(), "feedbackDialogFragment");
            selectItem(previousPosition);
            break;
          // signOut leaves the session, so the selection is not restored.
          case R.string.menu_logout:
            signOut();
            break;
        }

      }
    } catch (Exception e) {
        Analytics.logInfo("ERROR DURING MENU ONCLICK");
        Analytics.logException(e);
      }
      // closeDrawer also updates the toolbar for the new selection.
      closeDrawer();
    }
  }

  private void setUpDrawerMenu() {
    buildMenuItems();
    ListView listView = (ListView) findViewById(android.R.id.list);
    // The listener opens notifications with FLAG_ACTIVITY_CLEAR_TOP, so an existing
    // NotificationsActivity in the task is reused and the activities above it are finished.
    menuAdapter = new MenuAdapter(this, menuItems, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(HomeActivity.this, NotificationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        closeDrawer();
      }
    });


    listView.setOnItemClickListener(this);
    // The header gets the current user and account before the adapter is attached.
    menuAdapter.setUser(SessionManager.getInstance().getUser(), SessionManager.getInstance().getAccount());
    listView.setAdapter(menuAdapter);
  }

  /**
   * The drawer header shows the session's user and account, whose unread count is the badge; a
   * screen that is signing out keeps the header it has.
   */
  @Override
  public void onUnreadCountChanged(int count) {
    super.onUnreadCountChanged(count);
    if (SessionManager.getInstance().getUser() != null) {
      menuAdapter.setUser(SessionManager.getInstance().getUser(), SessionManager.getInstance().getAccount());
    }
  }

  private void closeDrawer() {
    // Gravity.LEFT is the side the drawer opens from.
    drawerLayout.closeDrawer(Gravity.LEFT);
    updateToolbar();
  }

  /**
   * Feed and profile hide the toolbar. Other rows show it, re-register it as the support action
   * bar with the drawer toggle, reset any vertical offset to 0 and, when the row has a fragment
   * class, set its title.
   */
  private void updateToolbar() {
    if (selectedPosition == 2 || selectedPosition == 0) {
      toolbar.setVisibility(View.GONE);
    } else {
      if (toolbar.getVisibility() == View.GONE) {
        toolbar.setVisibility(View.VISIBLE);
      }
      setSupportActionBar(toolbar);
      drawerLayout.setDrawerListener(drawerToggle);
      drawerToggle.syncState();
      toolbar.setTranslationY(0);
      Class clazz = menuItems.get(selectedPosition).getFragmentClass();

      if (clazz != null) {
        getSupportActionBar().setTitle(getString(
            menuItems.get(selectedPosition).getTitleResId()));
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_home, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu and the search item are each checked for null before use.
    if (menu != null) {
      MenuItem searchItem = menu.findItem(R.id.menu_search);

      if (searchItem != null) {
        searchItem.setVisible(displayMenu);
      }
    }

    return true;
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer first, before any fragment or activity is popped.
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      drawerLayout.closeDrawer(Gravity.LEFT);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean capturedEvent = true;


    // The home button toggles the drawer; other items go to the base class.
    if (item.getItemId() == android.R.id.home) {
      if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
        drawerLayout.closeDrawer(Gravity.LEFT);
      } else {
        drawerLayout.openDrawer(Gravity.LEFT);
      }

    } else {
      capturedEvent = super.onOptionsItemSelected(item);
    }
    return capturedEvent;
  }

  @Override
  public void onBackStackChanged() {

    // Fires when back leaves a menu screen: after replaceFragment the stack holds one entry, and
    // pressing back empties it, so the feed row is reselected and the toolbar updated.
    if (getSupportFragmentManager().getBackStackEntryCount() == 0 && ! suppressBackStackSync) {
      displayMenu = true;
      selectItem(2);
      updateToolbar();
    }

    if (suppressBackStackSync) {
      suppressBackStackSync = false;
    }
  }

  /**
   * Without a package manager the invite row is left out.
   */
  private boolean hasTelephony() {
    PackageManager pm = getPackageManager();

    //noinspection SimplifiableIfStatement
    if (pm ==  null) {
      return false;
    }

    return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
  }

  /**
   * Clears the back stack and pushes the new fragment as its only entry, so back from any menu
   * screen returns to the feed. executePendingTransactions runs the pop and the replace now, so
   * their back-stack callbacks fire while suppressBackStackSync is set.
   */
  private void replaceFragment(FragmentManager fragmentManager, Fragment fragment) {

    suppressBackStackSync = true;

    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.fragmentContainer, fragment);
    fragmentTransaction.addToBackStack("menu item");
    fragmentTransaction.commit();
    fragmentManager.executePendingTransactions();
  }

  /**
   * Shows a progress indicator, resets push registration and sends a sign-out request with no
   * listener. The token is read before logout() runs, so the request carries the session's token;
   * the session and Facebook login are then cleared and ensureSignedIn is called.
   */
  private void signOut() {

    setSupportProgressBarIndeterminateVisibility(true);
    String key = SessionManager.getInstance().getAccessToken();

    PushRegistration.resetRegistration(this);


    SignOutRequest request = new SignOutRequest(key);
    //noinspection unchecked
    getSpiceManager().execute(request,  null);
    SessionManager.getInstance().logout();
    logOutFacebook();
    ensureSignedIn();
  }

  private void logOutFacebook() {
    LoginManager.getInstance().logOut();
  }


  @Override
  public String getScreenName() {
    return null;
  }

  @Override
  public String getAnalyticsScreen() {
    return null;
  }

  private void showSetupPrompts() {
    // The invite prompt, with its own launch, day and send-option thresholds, is tried only when
    // maybeShow here returns false.
    RatingPrompt ratingPrompt = new RatingPrompt(this)
        .setMinLaunchCount(3L)
        .setDaysUntilPrompt(1L)
        .setShowIfCrashed(false);

    // the invite prompt is only offered when the rating prompt was not shown
    if (!ratingPrompt.maybeShow()) {
      SmsInvitePrompt invitesPrompt = new SmsInvitePrompt(this)
          .setMinLaunchCount(4L)
          .setDaysUntilPrompt(4L)
          .setShowIfCrashed(false)
          .setMinSendOptionLaunches(4);
      invitesPrompt.maybeShow();
    }
  }

  @Override
  public boolean shouldLockOrientationOnCreate() {
    return false;
  }

  /**
   * Marks the drawer entry at position as the selected one; trackSelectedScreen, updateToolbar and the
   * restored state all read selectedPosition.
   */
  private void selectItem(int position) {
    // Keeps the adapter's highlight in step with selectedPosition.
    selectedPosition = position;
    menuAdapter.setSelectedPosition(position);
  }

  /**
   * Validates the email address with the token of a confirmation link (deep link
   * /myaccount/email-validation). On success the session account is marked as confirmed.
   */
  public void confirmEmail(String email, String token) {
    getSpiceManager().execute(new ValidationEmailRequest(email, token),
        new BaseRequestListener<ActionResponse>() {
          @Override
          public void onSuccess(ActionResponse response) {
            onEmailConfirmed();
          }

          @Override
          public void notifyFailure(int resId, ApiError error) {
            // Any failure is reported with email_confirmation_failed in place of the resource id
            // passed in.
            super.notifyFailure(R.string.email_confirmation_failed, error);
          }
        });
  }
}
