/*
 * A StaggeredGridView that asks for the next page when scrolling stops near the end of its items.
 * It registers itself as the real scroll listener, while its public setOnScrollListener only
 * stores an outside listener, which then gets every event after the paging check. A page counter
 * goes up by one for each request and is passed to the PageListener. canScrollVertically also
 * reports upward scrolling as possible whenever the first visible item is past position 0.
 */
package com.selvezo.android.app.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;

public class InfiniteListView extends StaggeredGridView implements AbsListView.OnScrollListener  {

    //region Variables

    private PageListener refreshListener;

    /**
     * Outside listener stored by setOnScrollListener; it receives each event this view gets as the
     * registered listener.
     */
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Last requested page number; it starts at 0, so the first request is for page 1, and in this
     * class it only ever grows.
     */
    private int page;

    //endregion

    //region Constructor

    public InfiniteListView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();

    }

    public InfiniteListView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public InfiniteListView(Context context) {

        super(context);

        init();
    }

    //endregion

    //region Init

    private void init() {

        // Calling the base method directly is needed, because this class's own setOnScrollListener
        // only stores the listener in a field and would never register this view with the base
        // class.
        super.setOnScrollListener(this);
    }

    protected void fillGap(boolean down) {
        throw new AbstractMethodError();
    }

    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }

    //endregion

    //region Window

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Selects position 0 on attach, and setAdapter does the same for each new adapter.
        this.setSelection(0);
    }

    //endregion

    //region Adapter

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.setSelection(0);
    }

    @Override
    public void setSelection(int position) {

        super.setSelection(position);

    }

    @Override
    public ListAdapter getAdapter() {
        return super.getAdapter();
    }

    //endregion

    //region Scroll

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Paging is checked only when scrolling comes to rest, not on every scroll frame.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

            int last = this.getLastVisiblePosition();
            // Example: with 40 items the threshold is 32, so a page is requested once the last
            // visible position is 32 or more, about eight items before the end. With 8 items or
            // fewer the threshold is 0 or below, so a stop that shows the first item already
            // qualifies.
            int count = this.getCount() - 8;

            if (last >= count) {

                // load more data
                this.page++;

                if (this.refreshListener != null) {

                    this.refreshListener.onPageRequested(page);
                }
            }
        }

        // The outside listener is told after the paging check, whether or not a page was
        // requested.
        if (this.scrollListener != null) {

            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (this.scrollListener != null) {

            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    //endregion

    //region Listener

    public void setOnRefreshListener(PageListener l) {

        this.refreshListener = l;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {

        this.scrollListener = l;
    }

    //endregion

    //region View

    @Override
    public boolean canScrollVertically(int direction) {

        boolean can = false;

        if (direction < 1) {

            can = super.canScrollVertically(direction);

            if (
                    !can &&
                    getChildAt(0) != null &&
                    getChildAt(0).getTop() < 0
                    ) {

                can = true;
            }

            // Even with no child above the edge, a first visible position above 0, say 3, means
            // earlier items are off screen, so upward scrolling is reported as possible.
            int firstVisiblePosition = getFirstVisiblePosition();

            if (
                    !can &&
                    firstVisiblePosition > 0
                    ) {

                can = true;
            }

        } else {

            can = super.canScrollVertically(direction);
        }

        return can;
    }

    //endregion

    //region Inner classes

    public interface PageListener {

        /**
         * Receives the new page number, starting at 1.
         */
        public void onPageRequested(int page);
    }

    //endregion
}
