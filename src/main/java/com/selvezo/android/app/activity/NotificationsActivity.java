/*
 * Shows the notification list in a fragment under a toolbar with an up button. It clears the
 * unread notification count each time the screen comes to the foreground. The cleared count is
 * stored on the session account and also sent to LookUploadingService.
 */
package com.selvezo.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.NotificationListFragment;
import com.selvezo.android.app.service.LookUploadingService;

public class NotificationsActivity extends BaseActivity {

	@Override
	public boolean shouldLockOrientation() {
		return false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Only on first creation; on a restart the fragment manager restores the list fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new NotificationListFragment()).commit();
        }

        setScreenTitle(getString(R.string.notifications));
    }

    @Override
    public String getScreenName() {
        return "/me/notifications";
    }

    @Override
    public String getAnalyticsScreen() {
        return "me/notifications";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hide the count on the icon and in the app.

        SessionManager.getInstance().getAccount().setUnreadNotificationCount(0);
        // Notify the service that there are no unread notifications
        Intent service = new Intent(this, LookUploadingService.class);
        // This runs on every resume, not only on creation, so the count is zeroed again whenever
        // the user returns; the service receives the zero as an intent extra.
        service.putExtra("EXTRA_UNREAD_NOTIFICATION_COUNT", 0);
        startService(service);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, NotificationsActivity.class));
    }
}
