/*
 * A ScrollView whose scrolling can be locked and which reports scroll position, drag end, fling
 * start and the moment a fling settles. scrollingEnabled gates both interception and the start of
 * a touch gesture. fling posts scrollChecker, which polls scrollY every 100 ms and, once the
 * position stops changing, fires onScrollSettled and onDragEnd. onScrollChanged passes every
 * position change to the OnScrollListener.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollViewWithListener extends ScrollView {

	private boolean scrollingEnabled = true;
	private OnScrollListener scrollListener;
	private DragListener dragListener;
	private FlingListener flingListener;
	/**
	 * Scroll position seen by the previous scrollChecker run.
	 */
	private int lastScrollY;
	private Runnable scrollChecker;

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public interface DragListener {
		public void onDragStart();

		public void onDragEnd();
	}

	public interface FlingListener {
		public void onFling();

		public void onScrollSettled();
	}

	public LockableScrollViewWithListener(Context context) {
		super(context);
		initScrollChecker();
	}

	public LockableScrollViewWithListener(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollChecker();
	}

	public LockableScrollViewWithListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollChecker();
	}

	void initScrollChecker() {
		this.scrollChecker = new Runnable() {
			@Override
			public void run() {
				int newY = getScrollY();
				// No movement since the last run means the fling has settled, and returning here
				// without reposting ends the polling loop.
				if (LockableScrollViewWithListener.this.lastScrollY - newY == 0) {
					if (flingListener != null) {
						flingListener.onScrollSettled();
					}
					notifyDragEnd();
					removeCallbacks(scrollChecker);
				} else {
					// Still moving: remember this position and check again in 100 ms.
					LockableScrollViewWithListener.this.lastScrollY = LockableScrollViewWithListener.this.getScrollY();
					postDelayed(LockableScrollViewWithListener.this.scrollChecker, 100);
				}
			}
		};
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScroll(getScrollY());
		}
	}

	public void setScrollingEnabled(boolean scrollingEnabled) {
		this.scrollingEnabled = scrollingEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (this.scrollingEnabled) {
				return super.onTouchEvent(event);
			} else {
				// Refusing ACTION_DOWN means the rest of the gesture is not delivered to this
				// view, so a locked view never scrolls by touch.
				return false;
			}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Lifting, cancelling or a touch outside each report drag end before normal handling.
			this.notifyDragEnd();
			return super.onTouchEvent(event);

		case MotionEvent.ACTION_OUTSIDE:
			this.notifyDragEnd();
			return super.onTouchEvent(event);

		default:
			return super.onTouchEvent(event);
		}
	}

	private void notifyDragEnd() {
		if (this.dragListener != null) {
			this.dragListener.onDragEnd();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		if (this.flingListener != null) {
			this.flingListener.onFling();
		}
		// Starts the settle polling after the fling has begun.
		post(this.scrollChecker);
	}

	public FlingListener getOnFlingListener() {
		return flingListener;
	}

	public void setOnFlingListener(FlingListener flingListener) {
		this.flingListener = flingListener;
	}

}
