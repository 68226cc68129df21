/*
 * Inflates the empty-state cell and shows a drawable above its single text view. bind sets only
 * the top drawable from the view model, and the message text is set separately through setMessage,
 * so callers must call both to fill the cell.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.EmptyContentVM;

public class EmptyContentViewHolder extends BaseViewHolder<EmptyContentVM> {

	private final TextView textView;

	private EmptyContentViewHolder(View itemView) {
		super(itemView);
		textView = (TextView) itemView.findViewById(R.id.emptyContentTextView);
		// The holder is stored as the item view's tag so code that only has the view can get this
		// holder back.
		itemView.setTag(this);
	}

	@Override
	public void bind(EmptyContentVM value) {
		// Passing 0 for left, right and bottom clears those drawables, so only the top one is
		// shown.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, value.getValue().getNoContentDrawableResId(), 0, 0);
	}

	public void setMessage(CharSequence message) {
		textView.setText(message);
	}

	public static BaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.cell_view_empty, parent, false);
		return new EmptyContentViewHolder(view);
	}
}
