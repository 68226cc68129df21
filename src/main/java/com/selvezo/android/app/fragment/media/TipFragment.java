/*
 * Shows a fixed set of tip images in the grid with no paging; the images are passed in through
 * newInstance's argument bundle. onCreate copies them into the list that the adapter is built
 * over. A tapped image reports its single URL as both the original and the low-resolution URL.
 */
package com.selvezo.android.app.fragment.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.TipImage;
import com.selvezo.android.app.model.TipSuggestion;

import java.util.ArrayList;
import java.util.List;

public class TipFragment extends BaseGridFragment {

	private final ArrayList<TipImage> tipImages = new ArrayList<TipImage>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs the bundle set by newInstance, and this key must match the one used there; without
		// arguments getArguments() returns null.
		TipSuggestion tip = getArguments().getParcelable("EXTRA_TIP_SUGGESTION");
		tipImages.addAll(tip.getImg_list());
	}
	
	/**
	 * Left empty because every image arrives up front, so there is no further page to load.
	 */
	@Override
	public void onPageRequested(int pageNum) {
		
	}
	
	@Override
	public BaseAdapter createAdapter() {
		// Each call builds a new adapter over the same tipImages list.
		return new TipImageAdapter(getActivity(), tipImages);
	}

	@Override
	public String getOriginalUrl(int position) {
		// TipImage carries only one URL, so it serves as the original here and as the
		// low-resolution URL below.
		return tipImages.get(position).getUrl();
	}

	@Override
	public String getLowResUrl(int position) {
		return tipImages.get(position).getUrl();
	}

	@Override
	public View createEmptyView() {
		return null;
	}
	
	private class TipImageAdapter extends ArrayAdapter<TipImage> {
		
		public TipImageAdapter(Context context, List<TipImage> tipImages) {
			super(context, 0, tipImages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(getContext());
			}
			
			// Cells are square thumbnails sized to the column width computed by the base class.
			Ion.with((ImageView) convertView).
					placeholder(R.drawable.placeholder_tag).
					resize(getColumnWidth(), getColumnWidth()).
					centerCrop().
					load(getItem(position).getUrl());
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, getColumnWidth()));
			
			return convertView;
		}
	}
	
	/**
	 * Arguments, unlike constructor fields, are kept by the framework when it recreates the
	 * fragment.
	 */
	public static TipFragment newInstance(TipSuggestion tip) {
		TipFragment fragment = new TipFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("EXTRA_TIP_SUGGESTION", tip);
		fragment.setArguments(args);
		
		return fragment;
	}
}
