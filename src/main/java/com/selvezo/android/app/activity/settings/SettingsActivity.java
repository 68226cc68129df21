/*
 * Hosts the settings screen and sends the user's preference changes to the server. onCreate adds a
 * SettingsFragment, or recovers it after recreation. onResume and onPause attach this activity to
 * the shared preferences and to the password preference, while onStart and onStop run the
 * SpiceManager that executes requests. onSharedPreferenceChanged sends each changed key to one of
 * four handlers: an email update, setting or clearing the wallpaper, a local publish-likes sync,
 * or a generic SettingRequest. Each server request shows the toolbar progress bar, and its
 * listener hides it again. Nested preference screens go on the fragment back stack, and the back
 * and home buttons pop them.
 */
package com.selvezo.android.app.activity.settings;

import android.app.Fragment;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.selvezo.android.app.R;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.preference.SettingsFragment;
import com.selvezo.android.app.fragment.preference.SettingsNestedFragment;
import com.selvezo.android.app.model.Notification;
import com.selvezo.android.app.pref.PasswordChangeDialogPreference;
import com.selvezo.android.app.request.ChangePasswordRequest;
import com.selvezo.android.app.request.EditProfileRequest;
import com.selvezo.android.app.request.SettingRequest;
import com.selvezo.android.app.request.WhereToGetApiService;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.response.ChangePasswordResponse;
import com.selvezo.android.app.service.WhereToGetWallpaperService;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.util.log.GoogleAnalyticsTracker;

import java.io.IOException;

public class SettingsActivity extends ActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener, SettingsFragment.NestedCallback, PasswordChangeDialogPreference.PasswordChangeListener {
	
    /**
     * Requests are executed through this manager while it runs between onStart and onStop.
     */
    private final SpiceManager spiceManager = new SpiceManager(WhereToGetApiService.class);

    private SettingsFragment settingsFragment;
    private ProgressBar progressBar;
    private String apiKey;
    private AppPreferences userPrefs;
    
    /**
     * Supplied by the password preference through attachCallback; it stays null until that call
     * has been made.
     */
    private BaseRequestListener<ChangePasswordResponse> changePasswordListener;
    
	@Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_settings);
        
        // The progress bar sits inside the toolbar layout, so it is looked up from the toolbar.
        progressBar = (ProgressBar) toolbar.findViewById(R.id.progressBar);
        //Show the toolbar and set it to be the action bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        apiKey = SessionManager.getInstance().getAccessToken();
        userPrefs = AppPreferences.getInstance();
        
        // A fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding another would stack a second fragment.
        if(bundle == null) {
        	settingsFragment = new SettingsFragment();
        	getFragmentManager().beginTransaction().add(R.id.fragmentContainer, settingsFragment).commit();
        }
        else {
        	// After recreation the container may hold a nested fragment, in which case
        	// settingsFragment stays null and onResume skips the preference wiring.
        	Fragment f = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        	if(f instanceof SettingsFragment)
        	{
        		settingsFragment = (SettingsFragment) f;
        	}
        	else {
        		settingsFragment = null;
        	}
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case android.R.id.home:
    		onBackPressed();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
	}

	@Override
    public void onBackPressed() {
    	// With no nested screen on the stack, back leaves the activity. Otherwise the top-level
    	// title is restored and one nested screen is popped.
    	if(getFragmentManager().getBackStackEntryCount() == 0) {
        	super.onBackPressed();
        }
        else {
        	getSupportActionBar().setTitle(R.string.menu_settings);
        	getFragmentManager().popBackStack();
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Preference lookups need the fragment. Registering this activity on the "password"
		// preference routes submissions to submitPasswordChange.
		if(settingsFragment != null) {
			syncWallpaperSwitch();
			((PasswordChangeDialogPreference)settingsFragment.findPreference("password")).setPasswordChangeListener(this);
		}
		userPrefs.registerListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume, so no preference or password callbacks reach a paused activity.
		userPrefs.unregisterListener(this);
		if(settingsFragment != null) {
			((PasswordChangeDialogPreference)settingsFragment.findPreference("password")).setPasswordChangeListener(null);
		}
	}
	
	@Override
	public void onNestedSelected(String title) {
		getSupportActionBar().setTitle(title);
		// Each selection adds one back stack entry, and onBackPressed pops them one at a time.
		getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, SettingsNestedFragment.newInstance(title), "NESTED_KEY").addToBackStack("NESTED_KEY").commit();
	}

	String getScreenName() {
		return "settings";
	}
	
	void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are checked in order: email, wallpaper, publish likes, then any key that
        // shouldSyncPreference allows. For example, "key_notifications_sound" triggers nothing.
        if(key.equals("email")) {
        	updateEmail(sharedPreferences);
        }
        else if(key.equals("IS_USING_WHERETOGET_WALLPAPER")) {
        	// Switching on opens the system live wallpaper chooser; switching off clears the
        	// current wallpaper.
        	if(sharedPreferences.getBoolean(key, false)) {
				requestLiveWallpaper();
			}
			else {
				unsetWallpaper();
			}
        }
        else if(key.equals("key_publish_likes_wallpaper")) {
        	syncPublishLikes();
        }
        else if(shouldSyncPreference(key)) {
        	updateSetting(sharedPreferences, key);
        }
    }
    
    private void syncWallpaperSwitch() {
		boolean isUsingWhereToGetWallpaper = false;
		// A null info, meaning no live wallpaper is set, leaves the switch off. onResume runs this
		// again when the user returns from the chooser, so the switch matches the actual
		// wallpaper.
		WallpaperInfo currentWallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
		if(currentWallpaperInfo != null) {
			isUsingWhereToGetWallpaper = currentWallpaperInfo.getComponent().equals(new ComponentName(this, WhereToGetWallpaperService.class));
		}
		((SwitchPreference)settingsFragment.findPreference("IS_USING_WHERETOGET_WALLPAPER")).setChecked(isUsingWhereToGetWallpaper);
	}
    
    private void syncPublishLikes() {
    	// If the field was left null in onCreate, the fragment is looked up from the container
    	// again.
    	if(settingsFragment == null && getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SettingsFragment) {
    		settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
    	}
    	SwitchPreference publishLikesSwitchPreference = settingsFragment == null ? null : (SwitchPreference) settingsFragment.findPreference("key_publish_likes_wallpaper");
    	if(publishLikesSwitchPreference != null) {
    		// The switch's checked state is stored in the app preferences and also enables or
    		// disables the image cache.
    		SessionManager.getInstance().getAppPreferences().setPublishLikesWallpaper(publishLikesSwitchPreference.isChecked());
    		SessionManager.getInstance().getImageCache().setEnabled(publishLikesSwitchPreference.isChecked());
    	}
    }
    
    private void unsetWallpaper() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		try {
			// On either exception the failure is logged and a toast is shown, and the switch value
			// is left as it is.
			wallpaperManager.clear();
		} catch (IOException|SecurityException e) {
			Analytics.logException(e);
			Toast.makeText(this, R.string.could_not_unset_wallpaper, Toast.LENGTH_LONG).show();
		}
	}
    
    private void requestLiveWallpaper() {
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, WhereToGetWallpaperService.class));
		startActivityForResult(intent, 1);
	}
    
    private void updateEmail(SharedPreferences sharedPreferences) {
    	 EditProfileRequest editProfileRequest = new EditProfileRequest(apiKey);
		 // The new address is read from the preferences that just changed. The progress bar stays
		 // visible until the listener hides it.
		 editProfileRequest.addSetting("email", sharedPreferences.getString("email", null));
		 setProgressVisible(true);
		 getSpiceManager().execute(editProfileRequest, new EmailRequestListener()); 
    }
	
	private void updateSetting(final SharedPreferences sharedPreferences, String key) {
		 SettingRequest settingRequest = buildSettingRequest(sharedPreferences, key);
		 setProgressVisible(true);
		 getSpiceManager().execute(settingRequest, new SettingRequestListener());
	}
	
	private SettingRequest buildSettingRequest(final SharedPreferences sharedPreferences, String key) {
		SettingRequest settingRequest = new SettingRequest(apiKey);
		// The two master notification switches expand into one entry per notification type. Any
		// other key sends a single boolean that defaults to true.
		switch(key) {
			case "key_notifications_enabled":
			addNotificationSettings(sharedPreferences, settingRequest, "");
			break;
			case "key_notifications_enabled_email":
			addNotificationSettings(sharedPreferences, settingRequest, "_email");
			break;
			default:
			settingRequest.addSetting(key, sharedPreferences.getBoolean(key, true));
			break;
		}
		return settingRequest;
	}
	
	private void addNotificationSettings(SharedPreferences sharedPreferences, SettingRequest settingRequest, String suffix) {
		// For example, with suffix "_email" and the email master switch off, every type's GCM
		// string plus "_email" is sent as false. When it is on, each type sends its stored value,
		// defaulting to false. The master key itself is never sent.
		if(!sharedPreferences.getBoolean("key_notifications_enabled"+suffix, true)) {
			//If master switch turned off, turn off all notifications
			for(Notification.NotificationType type: Notification.NotificationType.values()) {
				settingRequest.addSetting((type.getGcmString()+suffix), false);
			}
		}
		else {
			// Master switch is on: send the state of each notification type
			for(Notification.NotificationType type: Notification.NotificationType.values()) {
				// Retrieve the preference that is true/false
				boolean switchedState = sharedPreferences.getBoolean((type.getGcmString()+suffix), false);
				settingRequest.addSetting((type.getGcmString()+suffix), switchedState);
			}
		}
	}
	
	private boolean shouldSyncPreference(String key) {
		// Sound and LED settings are kept on the device only and never sent to the server.
		return !(key.equals("key_notifications_sound") || key.equals("key_notifications_led"));
	}
	
	private class SettingRequestListener extends BaseRequestListener<BaseResponse> {
		@Override
		public void onSuccess(BaseResponse response) {
		}
		
		@Override
		public void beforeProcessing() {
			// Hides the progress bar that updateSetting and updateEmail showed.
			setProgressVisible(false);
		}
	}

	private class EmailRequestListener extends SettingRequestListener {
		@Override
        public void onSuccess(final BaseResponse ignored) {
            // Progress hiding is inherited. On success, the summary is refreshed with the email
            // stored in userPrefs rather than with anything from the response.
            if(settingsFragment != null) {
            	String newEmail = userPrefs.getEmail();
            	settingsFragment.findPreference("email").setSummary(getString(R.string.current_email_hint, newEmail));
            }
        }
	}
	
	@Override
	public void submitPasswordChange(String oldPassword, String newPassword) {
		setProgressVisible(true);
		// The preference's own listener gets the result, and it can call hideProgress to clear the
		// bar.
		getSpiceManager().execute(new ChangePasswordRequest(apiKey, oldPassword, newPassword), changePasswordListener);
	}

	@Override
	public void hideProgress() {
		setProgressVisible(false);
	}

	@Override
	public void attachCallback(
			BaseRequestListener<ChangePasswordResponse> listener) {
		changePasswordListener = listener;
	}

	@Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
        // The screen is tracked under the name returned by getScreenName.
        GoogleAnalyticsTracker.trackScreen(this, getScreenName());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
