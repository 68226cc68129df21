/*
 * Abstract base for the feed's RecyclerView holders: each subclass supplies bind(T) for its own
 * model type. All of them share one image-load callback that reacts to failed image loads.
 */
package com.selvezo.android.app.view.cell;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.util.log.Analytics;

/**
 * Captures information common to all view holders.
 */
public abstract class BaseViewHolder<T>  extends RecyclerView.ViewHolder {
    private final View rootView;

    protected BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public abstract void bind(T input);

    private static class ImageErrorHandler implements FutureCallback<ImageView> {
        @Override
        public void onCompleted(Exception e, ImageView result) {
            // A failed load that still has a target view clears Ion's bitmap cache for that view's
            // context and logs that it did. Successful loads do nothing.
            if (e != null && result != null) {
                Ion.getDefault(result.getContext()).getBitmapCache().clear();
                Analytics.logMessage("ION_BITMAP_CACHE", "empty cache");
            }
        }
    };
    final ImageErrorHandler imageErrorHandler = new ImageErrorHandler();
}
