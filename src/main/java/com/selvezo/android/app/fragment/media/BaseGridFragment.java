/*
 * Shows a three-column image grid that loads more items on demand and reports a tapped cell's
 * original and low-resolution URLs to the host activity. Subclasses supply the adapter, the two
 * URLs for a position and an empty-state view. onActivityCreated wires these into the grid and
 * computes the column width that subclass cells size themselves by. showEmptyState and
 * getColumnWidth depend on onActivityCreated having run first.
 */
package com.selvezo.android.app.fragment.media;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.BaseFragment;
import com.selvezo.android.app.list.InfiniteGridView;
import com.selvezo.android.app.scroll.RestoreScrollStateRunnable;
import com.selvezo.android.app.util.DisplayUtils;

public abstract class BaseGridFragment<T> extends BaseFragment implements
		AdapterView.OnItemClickListener, InfiniteGridView.LoadMoreListener {
	
	private InfiniteGridView gridView;
	private OnPostSelectedListener listener;
	private LinearLayout container;
	private int columnWidth;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = (LinearLayout) inflater.inflate(R.layout.fragment_gridview,
				container, false);
		return this.container;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gridView = (InfiniteGridView) container.findViewById(R.id.gridView);
		gridView.setAdapter(createAdapter());
		gridView.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);

		// The host activity must implement OnPostSelectedListener, or this cast throws
		// ClassCastException.
		listener = (OnPostSelectedListener) getActivity();
		
		// three columns across the screen width minus the outer spacing
		columnWidth = (getScreenSize().x - (int) DisplayUtils.dpToPx(20.0F, getActivity())) / 3;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// This is null only if getActivity() returned null during setup, and in that case taps are
		// ignored.
		if (listener == null) {
			return;
		}
		listener.onPostSelected(getOriginalUrl(position), getLowResUrl(position));
	}
	
	/**
	 * Holds the width computed in onActivityCreated. For example, on a 1080 px screen where 20 dp
	 * is 60 px, each column is (1080 - 60) / 3 = 340 px, and integer division drops any remainder.
	 */
	int getColumnWidth() {
		return columnWidth;
	}
	
	void showEmptyState() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The 30 px margins are raw pixels, so they are not scaled by screen density.
		params.setMargins(30, 30, 30, 30);
		
		container.addView(createEmptyView(), params);
		// GONE rather than INVISIBLE, so the grid gives its space to the empty view.
		gridView.setVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// refresh the items and restore the previous scroll position afterwards
		Parcelable state = gridView.onSaveInstanceState();
		createAdapter().notifyDataSetChanged();
		
		// The scroll state is captured before the refresh, and the restore is posted so it runs
		// later on the UI thread rather than inside onStart.
		gridView.post(new RestoreScrollStateRunnable(gridView, state));
	}
	
	protected abstract BaseAdapter createAdapter();
	protected abstract String getOriginalUrl(int position);
	protected abstract String getLowResUrl(int position);
	protected abstract View createEmptyView();
	
	public interface OnPostSelectedListener {
		public void onPostSelected(String originalUrl, String lowResUrl);
	}
	
}
