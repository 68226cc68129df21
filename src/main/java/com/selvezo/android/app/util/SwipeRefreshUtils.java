/*
 * Finds the swipe-to-refresh layout by its ptr_layout id inside the given view, sets its progress
 * colours to pink and attaches the refresh listener.
 */
package com.selvezo.android.app.util;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.BaseActivity;

public class SwipeRefreshUtils {

    public static SwipeRefreshLayout setUpSwipeRefresh(BaseActivity activity,
                                                       View fragment,
                                                       SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        final SwipeRefreshLayout swipeRefreshLayout =
                (SwipeRefreshLayout) fragment.findViewById(R.id.ptr_layout);
        // When the view has no such layout, nothing is set up and null is returned, so callers
        // must check the result.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorScheme(R.color.pink,
                    R.color.pink,
                    R.color.pink,
                    R.color.pink);
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }
        return swipeRefreshLayout;
    }
}
