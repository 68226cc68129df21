package com.selvezo.android.app.view.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.SeparatorVM;

/**
 * Section title of the explore list (a SEGMENT_EXPLORE row), with an optional subtitle.
 */
public class ExploreSegmentViewHolder extends BaseViewHolder<SeparatorVM> {

    private final TextView titleView;
    private final TextView subtitleView;

    public ExploreSegmentViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cell_segment_explore, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.textView);
        subtitleView = (TextView) itemView.findViewById(R.id.descriptionTextView);
    }

    @Override
    public void bind(SeparatorVM item) {
        titleView.setText(item.getValue().getTitle());
        CharSequence subtitle = item.getValue().getSubtitle();
        // Set both ways, since a recycled row keeps the visibility of its previous section.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }
}
