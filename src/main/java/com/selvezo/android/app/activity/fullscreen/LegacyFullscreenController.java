/*
 * Handles fullscreen with window flags alone and keeps its own visibility state, which changes
 * only through its own show and hide calls. initWindow can stretch the layout over the whole
 * screen. Show and hide set or clear FLAG_FULLSCREEN only when the 2 bit of flags is set.
 */
package com.selvezo.android.app.activity.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LegacyFullscreenController extends FullscreenController {
	
	private boolean systemUiVisible = true;
	
	LegacyFullscreenController(Activity activity, View view, int flags) {
		super(activity, view, flags);
	}
	
	@Override
	public void initWindow() {
		// Lay the window out over the whole screen unless flag bit 1 is set
		if((flags & 1) == 0) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	@Override
	public boolean isSystemUiVisible() {
		return systemUiVisible;
	}
	
	@Override
	public void hideSystemUi() {
		if((flags & 2) != 0) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The listener is notified and the state is flipped even when the 2 bit is clear and the
		// window is left untouched.
		listener.onVisibilityChanged(false);
		systemUiVisible = false;
	}

	@Override
	public void showSystemUi() {
		if((flags & 2) != 0) {
			activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listener.onVisibilityChanged(true);
		systemUiVisible = true;
	}
}
