/*
 * Separator cell showing a title and an optional description; bind hides the description when the
 * subtitle is null or empty and shows it otherwise.
 */
package com.selvezo.android.app.view.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.SeparatorVM;

public class SeparatorViewHolder extends BaseViewHolder<SeparatorVM> {

	private final TextView titleView;
	private final TextView descriptionView;

	public SeparatorViewHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cell_separator, parent, false));
		titleView = (TextView) itemView.findViewById(R.id.textView);
		descriptionView = (TextView) itemView.findViewById(R.id.descriptionTextView);
	}

	@Override
	public void bind(SeparatorVM value) {
		titleView.setText(value.getValue().getTitle());
		CharSequence description = value.getValue().getSubtitle();
		if (TextUtils.isEmpty(description)) {
			descriptionView.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled holder may have hidden the
			// description for an earlier item.
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}
	}
}
