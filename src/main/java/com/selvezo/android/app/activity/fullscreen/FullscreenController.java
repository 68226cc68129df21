/*
 * Shows and hides an activity's system UI through a controller picked by API level: create returns
 * an ImmersiveFullscreenController from HONEYCOMB on and a LegacyFullscreenController below it.
 * Callers set up the window with initWindow, then call hideSystemUi, showSystemUi or
 * toggleSystemUi, which picks one based on isSystemUiVisible. Subclasses report each change to the
 * shared listener field.
 */
package com.selvezo.android.app.activity.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class FullscreenController {
	
	// A no-op listener for setting as default
	private static final VisibilityListener noOpListener = new VisibilityListener(){
		public void onVisibilityChanged(boolean visible) {}
	};
	
	VisibilityListener listener = noOpListener;
	final Activity activity;
	final View view;
	final int flags;
	
	FullscreenController(Activity activity, View view, int flags) {
		this.activity = activity;
		this.view = view;
		this.flags = flags;
	}
	
	public static FullscreenController create(Activity activity, View view, int flags) {
		// System UI visibility flags need API level 11 (HONEYCOMB); older versions
		// fall back to a FullscreenController that only uses window flags.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB? 
				new ImmersiveFullscreenController(activity, view, flags) : 
					new LegacyFullscreenController(activity, view, flags);
	}
	
	public abstract void initWindow();
	public void toggleSystemUi() {
		if(isSystemUiVisible()) {
			hideSystemUi();
		}
		else {
			showSystemUi();
		}
	}
	public abstract void hideSystemUi();
	public abstract void showSystemUi();
	protected abstract boolean isSystemUiVisible();
	
	public void setListener(VisibilityListener listener) {
		// Null is replaced by the no-op listener, so subclasses can call listener without checking
		// for null.
		this.listener = listener == null ? noOpListener : listener;
	}
	
	public interface VisibilityListener {
		public void onVisibilityChanged(boolean visible);
	}
}
