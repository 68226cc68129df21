package com.selvezo.android.app.activity.fullscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Visibility state here comes only from the system callback, so hide and show request a change and
 * uiVisible updates later.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImmersiveFullscreenController extends LegacyFullscreenController {
	
	/**
	 * Shadows the superclass field; isSystemUiVisible is overridden to read this one.
	 */
	private boolean uiVisible = true;
	
	// This listener will tell us when the system UI visibility changes, and we can update
	// our state with them.
	private final View.OnSystemUiVisibilityChangeListener visibilityListener = new View.OnSystemUiVisibilityChangeListener() {
	    public void onSystemUiVisibilityChange(int visibility) {
	    	// Any of the masked flags being set means the system UI is hidden.
	    	if((fullscreenMask & visibility) != 0) {
	    		// From Jelly Bean on the flags handle the action bar and status bar; earlier
	    		// levels hide them by hand.
	    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN  && activity != null) {
	    			ActionBar actionBar = activity.getActionBar();
	    			if(actionBar != null) {
	    				actionBar.hide();
	    			}
	            	Window win = activity.getWindow();
	            	if(win != null) {
	            		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            	}
	    		}
	    		// Listener runs before uiVisible changes, matching the legacy order.
	    		listener.onVisibilityChanged(false);
	    		uiVisible = false;
	    	}
	    	else {
	            // Restore the flags used while the system UI is shown.
	            view.setSystemUiVisibility(showFlags);
	            // Mirror of the hide branch: older levels restore the action bar and window flag
	            // by hand.
	            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && activity != null) {
	            	ActionBar actionBar = activity.getActionBar();
	            	if(actionBar != null) {
	            		actionBar.show();
	            	}
	            	Window win = activity.getWindow();
	            	if(win != null) {
	            		win.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            	}
	            }
	            // Also reached when the system itself reveals the UI, not only through
	            // showSystemUi.
	            listener.onVisibilityChanged(true);
	            uiVisible = true;
	    	}
	    }
    };
	
    // Flags applied when the system UI is shown and when it is hidden; fullscreenMask
	// holds the flags that tell us the system UI is hidden.
	private int showFlags = View.SYSTEM_UI_FLAG_VISIBLE;
	/**
	 * Low profile alone is used when no fullscreen bits are set; fullscreenMask then detects only
	 * that flag.
	 */
	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	
	private int fullscreenMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    
	/**
	 * Some flags set below exist only on later API levels; the lint check is suppressed for them.
	 */
	@SuppressLint("InlinedApi")
	ImmersiveFullscreenController(Activity activity, View view, int flags) {
		super(activity, view, flags);
		
		// If the activity is fullscreen, then we want it to overlay
		//  the status bar.
		if((flags & 2) != 0) {
			// Layout flags stay in both sets so content does not jump when bars appear or
			// disappear.
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// If the activity desires any fullscreen support, then the navigation bar
		//  is hidden as well.
		if((flags & 6) != 0) {
	        showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
	        hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        // A hidden navigation bar also counts as hidden system UI in the callback.
	        fullscreenMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}
	
	@Override
	public void initWindow() {
		// Without this listener uiVisible never changes and toggleSystemUi would always hide.
		view.setOnSystemUiVisibilityChangeListener(visibilityListener);
	}
	
	@Override
	public void hideSystemUi() {
		view.setSystemUiVisibility(hideFlags);
	}
	
	@Override
	public void showSystemUi() {
		view.setSystemUiVisibility(showFlags);
	}
	
	@Override
	public boolean isSystemUiVisible() {
		return uiVisible;
	}
}
