package com.selvezo.android.app.fragment.visibility;

import android.os.Parcelable;

import com.selvezo.android.app.fragment.RefreshableListFragment;
import com.selvezo.android.app.response.BaseResponse;

/**
 * An extension to the RefreshableListFragment that suppresses calls to
 * showMessage(int) and showErrorMessage while the fragment is not visible to
 * the user. When it becomes visible, the VisibilityListener (if any) gets
 * onVisible or onHidden, depending on the active state.
 *
 * @param <T> type of a single item in the list
 * @param <V> type of response data, typically one of objects housed by the Response object
 * @param <W> type of a response
 */

public abstract class VisibilityAwareFragment<T extends Parcelable, V, W extends BaseResponse<V>>
		extends RefreshableListFragment<T, V, W>{
	
	/**
	 * Mirrors the last setUserVisibleHint value; false until that is first called.
	 */
	private boolean userVisible;
	private boolean active;
	private VisibilityListener listener;
	
	@Override
	public void showMessage(int resId) {
		// Messages shown while the page is off screen are dropped, not queued.
		if (userVisible) {
			super.showMessage(resId);
		}
	}
	
	@Override
	public void showErrorMessage(String message) {
		if (userVisible) {
			super.showErrorMessage(message);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		// Runs on every visibility change, but the listener is called only when becoming visible.
		notifyListenerIfVisible();
	}
	
	private void notifyListenerIfVisible() {
		if (userVisible) {
			notifyVisibilityListener();
		}
	}
	
	private void notifyVisibilityListener() {
		if (listener == null) {
			return;
		}
		
		// active is never set here, so it stays false and only onHidden is reached.
		if (active) {
			listener.onVisible();
		} else {
			listener.onHidden();
		}
	}
	
	public interface VisibilityListener{
		public void onVisible();
		public void onHidden();
	}
	
	@Override
	protected boolean hasHeaderPadding() {
		return false;
	}

}
