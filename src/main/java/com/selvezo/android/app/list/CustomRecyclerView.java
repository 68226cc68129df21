/*
 * A RecyclerView that logs exceptions thrown during layout instead of letting them propagate, and
 * keeps a reference to the last scroll listener it was given. It also reports upward scrolling as
 * possible when its first child sits partly above the top edge, even if the base class says
 * otherwise.
 */
package com.selvezo.android.app.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.selvezo.android.app.util.ErrorUtils;

public class CustomRecyclerView extends RecyclerView {

    //region Constructors

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    //region Constant

    private static final String TAG = CustomRecyclerView.class.getSimpleName();

    //endregion

    //region Variables

    private RecyclerView.OnScrollListener scrollListener;

    //endregion

    //region Layout

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Any exception from the base layout goes to ErrorUtils.logException and is swallowed, so
        // the list stays in whatever state the layout reached instead of the exception reaching
        // the caller.
        try {

            super.onLayout(changed, l, t, r, b);

        } catch (Exception e) {

           ErrorUtils.logException(e);
        }

        int scrollY = getScrollY();
    }

    //endregion

    //region Scroll listener

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener l) {

        super.setOnScrollListener(l);

        scrollListener = l;

    }

    //endregion

    //region View

    @Override public boolean canScrollVertically(int direction) {

        boolean can = false;

        // Any direction below 1, including 0, takes the upward branch; only positive values go
        // straight to the base class.
        if (direction < 1) {

            can = super.canScrollVertically(direction);

            // Example: a first child whose top is at -12 is partly hidden above, so the method
            // returns true even if the base returned false. With no children getChildAt(0) is null
            // and the base answer stands.
            if (
                    !can &&
                    getChildAt(0) != null &&
                    getChildAt(0).getTop() < 0
                    ) {

                can = true;
            }

        } else {

            can = super.canScrollVertically(direction);
        }

        return can;
    }

    //endregion
}
