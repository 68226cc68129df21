package com.selvezo.android.app.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView that counts pages and asks for the next one when scrolling stops near the end.
 */
public class InfiniteGridView extends GridView implements AbsListView.OnScrollListener  {

    //region Variables

    private LoadMoreListener refreshListener;
    /**
     * Starts at 0, so the first request is for page 1. It only grows, and goes back to 0 when a
     * new adapter is set.
     */
    private int page;

    //endregion

    //region Constructor

    public InfiniteGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    public InfiniteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public InfiniteGridView(Context context) {
        super(context);
        this.init(context);
    }

    //endregion

    //region Init

    private void init(Context context){

        // The grid listens to its own scroll events. An outside setOnScrollListener would replace
        // this and stop paging.
        super.setOnScrollListener(this);
    }

    //endregion

    //region Window

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Position 1 is selected whenever the grid attaches or gets an adapter.
        this.setSelection(1);
    }

    //endregion

    //region Adapter

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.page = 0;
        this.setSelection(1);
    }

    //endregion

    //region Scroll

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){

            int lastVisible = getLastVisiblePosition();
            // Triggers when the last visible position is within 2 of the end. With 20 items,
            // stopping at position 18 or 19 asks for more.
            int count = getCount() - 2;

            // With fewer than 2 items the count goes negative, so any idle scroll requests a page.
            // Each idle stop near the end asks again until the adapter grows.
            if (lastVisible >= count) {

                // load more data
                page++;

                if (refreshListener != null) {

                    refreshListener.onPageRequested(page);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    //endregion

    //region Listener

    public void setOnRefreshListener(LoadMoreListener l) {
        this.refreshListener = l;
    }

    //endregion

    //region Inner classes

    public interface LoadMoreListener {

        public void onPageRequested(int page);
    }

    //endregion
}
