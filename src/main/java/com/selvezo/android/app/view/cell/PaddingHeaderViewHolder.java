package com.selvezo.android.app.view.cell;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.PaddingHeaderVM;

/**
 * Header view holder to create a space around the first element.
 */
public class PaddingHeaderViewHolder extends BaseViewHolder<PaddingHeaderVM> {

    public PaddingHeaderViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because the RecyclerView attaches the item view itself.
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_header_padding, parent, false));
    }

    @Override
    public void bind(PaddingHeaderVM item) {
        // A null item leaves the previous minimum height in place, so a recycled header keeps
        // whatever padding it had before.
        if (item != null) {
            // The header view doesn't need a fixed size, just a minimum: it can be longer than expected.
            itemView.setMinimumHeight(item.getValue().y);
        }
    }
}
