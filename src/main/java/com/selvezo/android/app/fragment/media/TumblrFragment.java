/*
 * Pages Tumblr posts for the current session's access token into the grid, using each post's
 * 250-wide image as its thumbnail. Requests start with a null next-page URL and continue from the
 * URL returned by each response. Each response adds its posts to the list behind the single
 * adapter. When no next URL is returned, the listener either shows the empty state (if nothing
 * loaded) or sets reachedEnd, which makes onPageRequested a no-op. The spinner is shown at setup
 * and hidden on success or failure.
 */
package com.selvezo.android.app.fragment.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.TumblrImport;
import com.selvezo.android.app.model.TumblrPost;
import com.selvezo.android.app.request.TumblrRequest;
import com.selvezo.android.app.response.TumblrResponse;

import java.util.ArrayList;
import java.util.List;

public class TumblrFragment extends BaseGridFragment<TumblrPost> {

	private final ArrayList<TumblrPost> posts = new ArrayList<TumblrPost>();
	private TumblrAdapter adapter;
	
	private String nextPageUrl;
	private boolean reachedEnd = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// super.onActivityCreated runs first, so the adapter that onSuccess notifies already
		// exists.
		getActivity().setProgressBarIndeterminateVisibility(!reachedEnd);
		onPageRequested(0);
	}
	
	@Override
	public void onPageRequested(int pageNum) {
		// The cache key follows nextPageUrl, so each page is cached separately.
		if (!reachedEnd) {
			getSpiceManager().execute(new TumblrRequest(nextPageUrl, SessionManager.getInstance().getAccessToken()),
					TumblrRequest.getCacheKey(nextPageUrl), -1L,
					new TumblrResponseListener());
		}
	}
	
	@Override
	public BaseAdapter createAdapter() {
		// The adapter is created lazily once, so every caller shares the same adapter over posts.
		if (adapter == null) {
			adapter = new TumblrAdapter(getActivity(), posts);
		}
		return adapter;
	}
	
	@Override
	public String getOriginalUrl(int position) {
		return adapter.getItem(position).getOriginal();
	}
	
	@Override
	public String getLowResUrl(int position) {
		// This is the same 250-wide URL the cell displays, so the low-resolution image matches the
		// thumbnail.
		return adapter.getItem(position).get250w();
	}
	
	@Override
	public View createEmptyView() {
		return LayoutInflater.from(getActivity()).
				inflate(R.layout.view_nocontent_tumblr, null);
	}
	
	private class TumblrAdapter extends ArrayAdapter<TumblrPost> {
		
		public TumblrAdapter(Context context, List<TumblrPost> posts) {
			super(context, 0, posts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(getContext());
			}
			
			// The image is resized to a column-width square and center-cropped before it is set on
			// the recycled view.
			Ion.with((ImageView) convertView).
					resize(getColumnWidth(), getColumnWidth()).
					centerCrop().
					placeholder(R.drawable.placeholder_tag).
					load(getItem(position).get250w());
			((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A height equal to the column width keeps the cells square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, getColumnWidth()));
			
			return convertView;
		}
	}
	
	private class TumblrResponseListener extends BaseRequestListener<TumblrResponse> {

		@Override
		public void notifyFailure(int statusCode, ApiError error) {
			super.notifyFailure(statusCode, error);
			// nextPageUrl is kept, so a later load retries the same page.
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		public void onSuccess(TumblrResponse response) {
			getActivity().setProgressBarIndeterminateVisibility(false);
			TumblrImport data = response.getData();
			
			// nextPageUrl stays unchanged on null data, so the next request repeats this page.
			if (data == null) {
				return;
			}
			nextPageUrl = data.getNext_page_url();
			if (data.getPost_list() != null) {
				posts.addAll(data.getPost_list());
			}
			
			adapter.notifyDataSetChanged();
			// No next URL means the last page. With zero posts the grid is swapped for the empty
			// view; otherwise reachedEnd stops further requests.
			if (nextPageUrl == null) {
				if (posts.size() == 0) {
					showEmptyState();
				} else {
					reachedEnd = true;
				}
			}
		}
	}
}
