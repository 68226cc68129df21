/*
 * Feed card holder that lays out several looks as a grid of tiles. The constructor inflates the
 * mosaic layout itself and wraps each child of the grid in a MosaicItemViewHolder that shares the
 * listener. bind hands looks to tiles in order, shows those tiles and hides the tiles left over.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.FeedItemLooksMosaicViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.Look2;

import java.util.List;

public class MosaicViewHolder extends FeedItemViewHolder<FeedItemLooksMosaicViewHolderInfo> {

    private final MosaicItemViewHolder[] itemViews;
    private final ViewGroup gridLayout;

    public MosaicViewHolder(ViewGroup container, LookActionListener listener, boolean followCallbacks) {
        super(LayoutInflater.from(container.getContext()).inflate(R.layout.cardview_look_mosaic, container, false), listener, followCallbacks);
        gridLayout = (ViewGroup) itemView.findViewById(R.id.gridLayout);
        itemViews = new MosaicItemViewHolder[gridLayout.getChildCount()];
        // Create item holders
        for (int i = 0; i < itemViews.length; i++) {
            View viewChild = gridLayout.getChildAt(i);
            itemViews[i] = new MosaicItemViewHolder(viewChild, listener);
        }
    }

    @Override
    public void bind(FeedItemLooksMosaicViewHolderInfo item) {
        super.bind(item);
        // Equal to itemViews.length, since both come from the child count of the same grid.
        int childCount = gridLayout.getChildCount();
        // The loop below is bounded by both counts: 6 looks on 4 tiles binds tiles 0 to 3 only.
        List<Look2> looks = item.getLooks();
        // Bind looks
        for (int j = 0; j < looks.size() && j < itemViews.length; j++) {
            Look2 look = looks.get(j);
            itemViews[j].bind(look);
            itemViews[j].itemView.setVisibility(View.VISIBLE);
        }
        // clean the rest
        for (int j = looks.size(); j < childCount; j++) {
            // With 2 looks and 4 tiles this hides tiles 2 and 3; with at least as many looks as
            // tiles it does nothing.
            itemViews[j].itemView.setVisibility(View.GONE);
        }
    }
}
