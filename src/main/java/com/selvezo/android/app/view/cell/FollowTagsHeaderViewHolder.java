/*
 * Header cell that only inflates a fixed layout; bind ignores its PaddingHeaderVM because nothing
 * in the layout depends on the item.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.PaddingHeaderVM;

public class FollowTagsHeaderViewHolder extends BaseViewHolder<PaddingHeaderVM> {

	public FollowTagsHeaderViewHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header_follow_tags, parent, false));
	}

	@Override
	public void bind(PaddingHeaderVM value) {

	}
}
