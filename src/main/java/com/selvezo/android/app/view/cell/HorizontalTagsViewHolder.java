/*
 * Hosts a horizontal RecyclerView of tags inside a single cell. The holder owns the items list
 * handed to its TagAdapter, so bind refills that same list with one TagInfoVM per tag of the look
 * and notifies the adapter. A decoration puts the card margin to the right of every tag and also
 * to the left of the first one.
 */
package com.selvezo.android.app.view.cell;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.TagAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.TagInfoVM;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TagInfo2;

import java.util.ArrayList;

public class HorizontalTagsViewHolder extends BaseViewHolder<Look2> {

	private final TagAdapter adapter;
	/**
	 * The adapter holds this same list, so it must be changed in place, never replaced.
	 */
	private final ArrayList<BaseViewModel> items = new ArrayList<>();

	private HorizontalTagsViewHolder(View itemView, TagAdapter.TagListener tagListener) {
		super(itemView);
		final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.horizontalListView);
		adapter = new TagAdapter(items, tagListener);
		adapter.setHorizontal(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
		// Tells RecyclerView that item changes do not change its own size, so it can skip a
		// relayout.
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			// Read once, when the decoration is created.
			final int margin;

			{
				margin = recyclerView.getResources().getDimensionPixelSize(R.dimen.cardviewMargin);
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int childAdapterPosition = parent.getChildAdapterPosition(view);
				// Example with an 8 px margin: the first tag gets 8 px left and 8 px right, and
				// the others only 8 px right, so the gap between tags is one margin.
				if (childAdapterPosition == 0) {
					outRect.left = margin;
				}
				outRect.right = margin;
			}
		});
	}

	@Override
	public void bind(Look2 value) {
		// If the look or its tags are null, the previously shown tags stay.
		if (value != null && value.getTags() != null) {
			items.clear();
			for (TagInfo2 tagInfo : value.getTags()) {
				items.add(new TagInfoVM(tagInfo));
			}
			adapter.notifyDataSetChanged();
		}
	}

	public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent, TagAdapter.TagListener tagListener) {
		View view = inflater.inflate(R.layout.view_look_hlistview_tags, parent, false);
		return new HorizontalTagsViewHolder(view, tagListener);
	}
}
