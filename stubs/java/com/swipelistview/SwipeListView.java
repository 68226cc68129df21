// Stand-in for SwipeListView (com.swipelistview, the API of 47deg's SwipeListView), which no
// registry serves; written from what DraftActivity uses. A ListView whose rows can be dragged
// sideways: a row let go past a third of the list's width is dismissed (onDismiss with its
// position), a shorter drag springs back, and a tap on a row reports onClickFrontView.
package com.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

    /** Returned by onChangeSwipeMode to keep the list's default (swiping allowed). */
    public static final int SWIPE_MODE_DEFAULT = -1;
    /** Returned by onChangeSwipeMode to forbid swiping that row. */
    public static final int SWIPE_MODE_NONE = 0;
    /** The action passed to onStartOpen: the row is being swiped away. */
    public static final int SWIPE_ACTION_DISMISS = 1;

    private final int touchSlop;
    private SwipeListViewListener swipeListViewListener;
    private ListAdapter observedAdapter;
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (swipeListViewListener != null) {
                swipeListViewListener.onListChanged();
            }
        }
    };

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private View swipedView;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        int adapterPosition = toAdapterPosition(position);
        if (swipeListViewListener != null && adapterPosition != INVALID_POSITION) {
            swipeListViewListener.onClickFrontView(adapterPosition);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleSwipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Returns true while a row is being swiped, so that the list neither scrolls nor clicks.
     */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                swipedView = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || !canSwipe(downPosition)) {
                        return false;
                    }
                    startSwipe(ev, dx > 0);
                }
                swipedView.setTranslationX(dx);
                if (swipeListViewListener != null) {
                    swipeListViewListener.onMove(toAdapterPosition(downPosition), dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getX() - downX : 0f);
                return true;
            default:
                return swiping;
        }
    }

    private boolean canSwipe(int position) {
        int adapterPosition = toAdapterPosition(position);
        if (adapterPosition == INVALID_POSITION || getChildAt(position - getFirstVisiblePosition()) == null) {
            return false;
        }
        return swipeListViewListener == null
                || swipeListViewListener.onChangeSwipeMode(adapterPosition) != SWIPE_MODE_NONE;
    }

    private void startSwipe(MotionEvent ev, boolean toRight) {
        swiping = true;
        swipedView = getChildAt(downPosition - getFirstVisiblePosition());
        // The list drops its own pressed state and long-press wait for this gesture.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        requestDisallowInterceptTouchEvent(true);
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartOpen(toAdapterPosition(downPosition), SWIPE_ACTION_DISMISS, toRight);
        }
    }

    private void finishSwipe(float dx) {
        int position = toAdapterPosition(downPosition);
        View view = swipedView;
        swiping = false;
        swipedView = null;
        downPosition = INVALID_POSITION;
        // The row is put back in place either way: the listener removes a dismissed item from the
        // adapter, and the row view is reused for other items.
        view.setTranslationX(0f);
        if (swipeListViewListener == null) {
            return;
        }
        if (Math.abs(dx) > getWidth() / 3f) {
            swipeListViewListener.onDismiss(new int[]{position});
        } else {
            swipeListViewListener.onStartClose(position, dx > 0);
            swipeListViewListener.onClosed(position, dx > 0);
        }
    }

    /**
     * The list position less the header rows, or INVALID_POSITION for a header, a footer or no row.
     */
    private int toAdapterPosition(int listPosition) {
        if (listPosition == INVALID_POSITION || getAdapter() == null) {
            return INVALID_POSITION;
        }
        int adapterPosition = listPosition - getHeaderViewsCount();
        int count = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return adapterPosition >= 0 && adapterPosition < count ? adapterPosition : INVALID_POSITION;
    }
}
