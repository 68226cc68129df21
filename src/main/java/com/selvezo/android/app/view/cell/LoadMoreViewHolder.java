/*
 * A footer cell for a paged list: each bind shows the next loading icon in rotation and asks the
 * listener to load more. Binding itself is the trigger, so the listener runs every time the
 * adapter binds this footer.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.util.log.Analytics;

public class LoadMoreViewHolder extends BaseViewHolder {


    public interface OnLoadMoreListener {

        void onLoadMore();
    }

    // Shared across instances so each footer shows the next loading icon
    private static int counter;

    private final int[] loadingIcons;
    private final View iconView;
    private final OnLoadMoreListener listener;

    public LoadMoreViewHolder(ViewGroup parent, OnLoadMoreListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_footer_loading, parent, false));

        this.loadingIcons = new int[]{
                R.drawable.ic_loading_anchor,
                R.drawable.ic_loading_donuts,
                R.drawable.ic_loading_glasses,
                R.drawable.ic_loading_icecream,
                R.drawable.ic_loading_pizza,
                R.drawable.ic_loading_skull,
                R.drawable.ic_loading_unicorn};

        this.iconView = this.itemView.findViewById(R.id.icon);

        this.listener = listener;
    }

    @Override
    public void bind(Object data) {
        // The post-increment picks the icon and then advances: a counter of 8 gives index 8 % 7 =
        // 1 (donuts) and leaves 9.
        iconView.setBackground(iconView.getResources().getDrawable(loadingIcons[counter++ % loadingIcons.length]));

        Analytics.logDebug("LOAD_MORE_VH", "load more triggered");
 
        // With a null listener the icon still rotates, but nothing is requested.
        if (this.listener != null) {
            this.listener.onLoadMore();
        }
    }
}
