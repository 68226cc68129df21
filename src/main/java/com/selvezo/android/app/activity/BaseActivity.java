/*
 * Base of the app's screens. It owns a request manager that runs between onStart and onStop, binds
 * to LookUploadingService while started so every screen hears about the upload queue, unread
 * notifications and email confirmation, and reports a screen view on each start. A Toolbar with the
 * id toolbar in the layout becomes the support action bar as soon as the layout is set. It also
 * gives subclasses the shared helpers: titles, progress, messages, analytics events, the session
 * refresh and the check that a user is signed in.
 */
package com.selvezo.android.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.renderscript.RenderScript;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.selvezo.android.app.R;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.listener.IndexListener;
import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.model.Me;
import com.selvezo.android.app.request.MeRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.response.MeResponse;
import com.selvezo.android.app.service.LookUploadingService;
import com.selvezo.android.app.util.log.Analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public abstract class BaseActivity extends ActionBarActivity
        implements IndexListener, LookUploadingService.UploadStateListener {

    /**
     * The request manager of every screen and fragment: it runs the requests in
     * WhereToGetApiService.
     */
    public static class ApiSpiceManager extends SpiceManager {

        public ApiSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
            super(spiceServiceClass);
        }
    }

    private final SpiceManager spiceManager = new ApiSpiceManager(WhereToGetApiService.class);

    /**
     * The upload service while this screen is bound to it (between onStart and onStop), else null.
     */
    protected LookUploadingService uploadService;

    private boolean uploadServiceBound;

    private RenderScript renderScript;

    private final ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof LookUploadingService.LocalBinder)) {
                return;
            }
            uploadService = ((LookUploadingService.LocalBinder) binder).getService();
            uploadService.addListener(BaseActivity.this);
            // The service only publishes on changes, so the current queue is handed over at once.
            onQueueChanged(uploadService.getPendingUploads());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldLockOrientationOnCreate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A Toolbar with the id toolbar in the layout is made the support action bar, so subclasses and
     * their fragments can use getSupportActionBar right after setting the layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
        uploadServiceBound = bindService(new Intent(this, LookUploadingService.class), uploadConnection,
                Context.BIND_AUTO_CREATE);

        // Screens without a screen name report their views themselves (HomeActivity per drawer
        // entry).
        String screenName = getScreenName();
        if (screenName != null) {
            Analytics.trackScreen(this, screenName, getAnalyticsScreen(), getAnalyticsParams());
        }
    }

    @Override
    protected void onStop() {
        if (uploadService != null) {
            uploadService.removeListener(this);
            uploadService = null;
        }
        if (uploadServiceBound) {
            unbindService(uploadConnection);
            uploadServiceBound = false;
        }
        spiceManager.shouldStop();
        Analytics.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    /** The publish-permission login that ShareOnFacebookDialog starts reports back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CallbackManager.Factory.create().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Up goes back like the back key, so the screens' own back handling (confirmations, analytics)
     * also runs for it. The search item opens the search screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    // Session -------------------------------------------------------------------------------------

    /**
     * Returns true when a user is signed in. Otherwise the sign-in screen replaces the whole task,
     * this screen finishes and false is returned.
     */
    public boolean ensureSignedIn() {
        if (SessionManager.getInstance().isLoggedIn()) {
            return true;
        }
        Intent intent = new Intent(this, SignUpLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return false;
    }

    /**
     * Fetches the signed-in user and account (MeRequest) and stores both in the session.
     */
    public void refreshSession(final SessionManager sessionManager) {
        getSpiceManager().execute(new MeRequest(sessionManager.getAccessToken()),
                new BaseRequestListener<MeResponse>() {
                    @Override
                    public void onSuccess(MeResponse response) {
                        Me me = response.getData();
                        sessionManager.setUser(me.getUser());
                        sessionManager.setAccount(me.getAccount());
                        // the unread count is known from now on (HomeActivity's drawer badge)
                        onUnreadCountChanged(me.getAccount().getUnreadNotificationCount());
                    }
                });
    }

    // Screen --------------------------------------------------------------------------------------

    /**
     * The screen name sent to analytics on each start; null sends nothing.
     */
    public abstract String getScreenName();

    /**
     * The event name of the screen view (Flurry); by default the screen name.
     */
    public String getAnalyticsScreen() {
        return getScreenName();
    }

    /**
     * Parameters of the screen view; subclasses add to the returned map.
     */
    public Map<String, String> getAnalyticsParams() {
        return new HashMap<String, String>();
    }

    /**
     * Whether the screen stays in portrait.
     */
    public boolean shouldLockOrientation() {
        return true;
    }

    /**
     * The hook onCreate asks before locking the orientation; it follows shouldLockOrientation
     * unless a subclass overrides it.
     */
    public boolean shouldLockOrientationOnCreate() {
        return shouldLockOrientation();
    }

    public void setScreenTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * Tells the user the outcome of an action with a string resource (the report was sent, the
     * upload started, an email could not be sent). It is a toast, so it stays visible when the
     * screen closes right after.
     */
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Requests a window feature; must be called before the layout is set (5 is the indeterminate
     * progress feature).
     */
    public void setScreenMode(int windowFeature) {
        supportRequestWindowFeature(windowFeature);
    }

    /**
     * Same as setScreenMode: requests a window feature before the layout is set.
     */
    public void requestScreenFeature(int windowFeature) {
        setScreenMode(windowFeature);
    }

    /**
     * Shows or hides the progress indicator of the layout (the view with the id progressBar, in the
     * toolbar); a layout without one shows nothing.
     */
    public void setProgressVisible(boolean visible) {
        View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showProgress(boolean visible) {
        setProgressVisible(visible);
    }

    /**
     * The indeterminate progress of the window is drawn by the toolbar's progress indicator.
     */
    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        super.setSupportProgressBarIndeterminateVisibility(visible);
        setProgressVisible(visible);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the string resource in a banner over this screen.
     */
    @Override
    public void showMessage(int resId) {
        Crouton.makeText(this, getString(resId), Style.ALERT).show();
    }

    public Point getDisplaySize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * One RenderScript context per screen, created on first use and destroyed with the screen.
     */
    public RenderScript getRenderScript() {
        if (renderScript == null) {
            renderScript = RenderScript.create(this);
        }
        return renderScript;
    }

    public void trackEvent(String category, String action, String label, long value) {
        Analytics.trackEvent(this, category, action, label, value);
    }

    // Upload service ------------------------------------------------------------------------------

    /**
     * Only screens that list the queue (DraftActivity) act on it, so by default nothing happens.
     */
    @Override
    public void onQueueChanged(List<LookToUpload> queue) {
    }

    /**
     * A finished upload is announced on whatever screen is showing.
     */
    @Override
    public void onUploadCompleted(LookToUpload look) {
        if (look.getUploadStatus() == LookToUpload.Status.MERGED) {
            showToast(getString(R.string.upload_merged));
        } else {
            showToast(getString(R.string.upload_done));
        }
    }

    /**
     * Keeps the session account's unread count (the drawer badge) in step and rebuilds the menu.
     */
    @Override
    public void onUnreadCountChanged(int count) {
        Account account = SessionManager.getInstance().getAccount();
        if (account != null) {
            account.setUnreadNotificationCount(count);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Marks the session account as confirmed, which lifts the confirmation requirement of wishes,
     * thanks, comments and tips.
     */
    @Override
    public void onEmailConfirmed() {
        SessionManager sessionManager = SessionManager.getInstance();
        Account account = sessionManager.getAccount();
        if (account != null) {
            account.setIsEmailConfirmed(true);
            sessionManager.setAccount(account);
        }
        showToast(getString(R.string.email_confirmed));
    }

    // Requests ------------------------------------------------------------------------------------

    /**
     * Request listener of a screen: on a failure BaseRequestListener shows the message, and the
     * screen's progress indicator is hidden.
     */
    public abstract class ResponseCallback<T extends BaseResponse<?>> extends BaseRequestListener<T> {

        @Override
        public void notifyFailure(int resId, ApiError error) {
            super.notifyFailure(resId, error);
            showProgress(false);
        }
    }
}
