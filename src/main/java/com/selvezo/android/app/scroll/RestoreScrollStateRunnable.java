package com.selvezo.android.app.scroll;

import android.os.Parcelable;
import android.widget.AbsListView;

/**
 * Puts a list or grid back at the scroll position saved with onSaveInstanceState; posted to the
 * view so that it runs after the view has laid out its refreshed items.
 */
public class RestoreScrollStateRunnable implements Runnable {

    private final AbsListView view;
    private final Parcelable savedState;

    public RestoreScrollStateRunnable(AbsListView view, Parcelable savedState) {
        this.view = view;
        this.savedState = savedState;
    }

    @Override
    public void run() {
        if (savedState != null) {
            view.onRestoreInstanceState(savedState);
        }
    }
}
