/*
 * Shows a paged, refreshable list of users from a server path, filling the hooks of
 * RefreshableListFragment: layout, adapter, item decoration, layout manager, scroll listener and
 * conversion of each user into a view model. Requests go through the spice manager with a cache
 * key made from the path and the page number. loadFirstPage reads only the cache, loadPage fetches
 * page 1, and loadNextPage fetches page + 1. The page counter moves forward only when a next-page
 * response arrives, and it survives fragment re-creation through BundleCache. The path, the
 * empty-list message and the toolbar behaviour come from the arguments that newInstance sets.
 */
package com.selvezo.android.app.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.UserAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.UserInfoVM;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.UserList;
import com.selvezo.android.app.request.UserListRequest;
import com.selvezo.android.app.response.UserListResponse;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends RefreshableListFragment implements UserAdapter.UserAdapterListener {


	public UserListFragment() {
	}

	private String path;
	/**
	 * Number of the last page loaded, starting at 1.
	 */
	private int page = 1;

	private int noContentStringRes;

	private boolean hideActionBarOnScroll;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_list_vertical;
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return new UserAdapter(items, this);
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
		return new RecyclerView.ItemDecoration() {

			private final Drawable divider;
			// Resolved once when the decoration is built; used as the padding around the load-more
			// row.
			private final int margin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);

			{
				divider = getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
			}

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				// Views whose adapter position is unknown, reported as -1, or outside items get no
				// offset.
				if (position >= 0 && position < items.size()) {

					BaseViewModel vm = (BaseViewModel) items.get(position);
					// The load-more row gets the margin on all four sides; user rows get only a
					// gap below them, as tall as the divider's own height.
					if (vm.getType() == BaseViewModel.ViewType.LOAD_MORE) {
						outRect.set(margin, margin, margin, margin);

					} else {
						outRect.set(0, 0, 0, divider.getIntrinsicHeight());
					}
				}
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				final int childCount = parent.getChildCount();
				for (int i = 0; i < childCount; i++) {
					final View child = parent.getChildAt(i);
					final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
					// A line is drawn under every child, including the load-more row, inset 50 px
					// on each side and 3 px tall; for a child from 0 to 1080 it spans 50 to 1030.
					int left = child.getLeft() + 50;
					int right = child.getRight() - 50;
					final int top = child.getBottom() + params.bottomMargin;

					final int bottom = top + 3;
					divider.setBounds(left, top, right, bottom);
					divider.draw(c);
				}
			}
		};
	}

	@Override
	public void handleLoadMoreResponse(Object object) {
		// The page grows only when a next page arrives, so after a failed request the next call
		// asks for the same page again.
		page++;
		appendItems((UserList) object);
	}

	@Override
	public void handleRefreshResponse(Object object) {
		replaceItems((UserList) object);
	}

	@Override
	public CharSequence getEmptyMessage() {
		return getString(noContentStringRes);
	}

	@Override
	protected void loadFirstPage(String sessionKey) {
		// Reads only the cache, for the current page, which may be one restored from BundleCache
		// rather than page 1.
		getSpiceManager().getFromCache(UserListResponse.class, UserListRequest.getCacheKey(path, page), 0L, new ListResponseCallback());
	}

	// loads first page of data
	@Override
	protected void loadPage(String sessionKey, boolean fromCache) {
		// Page numbers start at 1; a refresh resets to page 1, and each loaded next page increments
		// the page.
		long cacheTime = fromCache ? 120000L : -1L;
		page = 1;
		getSpiceManager().execute(new UserListRequest(path, page, sessionKey), UserListRequest.getCacheKey(path, page), cacheTime, new ListResponseCallback());
	}

	// loads next page of data
	@Override
	protected void loadNextPage(String sessionKey) {
		// Asks for page + 1 without changing page; handleLoadMoreResponse advances it when the
		// response arrives.
		getSpiceManager().execute(new UserListRequest(path, page + 1, sessionKey), UserListRequest.getCacheKey(path, page + 1), 120000L, new ListResponseCallback());
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager(Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager layoutManager) {
		return new RecyclerView.OnScrollListener() {

			final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Asks for more when the last visible row is within 8 of the end; with 20 items,
				// any position from 12 upward calls onLoadMore on each scroll.
				if (linearLayoutManager.findLastVisibleItemPosition() >= items.size() - 8) {
					onLoadMore();
				}
				// The toolbar follows the scroll only when the fragment was created with
				// hideActionBarOnScroll.
				if (hasHeaderPadding()) {
					translateToolbar(dy);
				}
			}
		};
	}

	@Override
	protected List toViewModels(List list) {
		List<UserInfoVM> vms = new ArrayList();
		// The unchecked cast requires the list to hold only User objects.
		for (User user : (List<User>) list) {
			vms.add(new UserInfoVM(user));
		}
		return vms;
	}

	@Override
	protected boolean hasHeaderPadding() {
		return hideActionBarOnScroll;
	}

	public void replaceItems(UserList userList) {
		super.insertItems(userList.getList());
	}

	public void appendItems(UserList userList) {
		super.appendItems(userList.getList());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The page counter is read back through BundleCache under a key built from the path, so a
		// fragment restored later continues from the page it had reached.
		path = getArguments().getString("EXTRA_PATH");
		// Saved data is looked up under "LIST_USR_FRGMT" plus the path, together with
		// savedInstanceState.
		Bundle savedData = BundleCache.getInstance().getBundleIfProvided("LIST_USR_FRGMT" + path, savedInstanceState);

		// String resource id used by getEmptyMessage when the list has no users.
		noContentStringRes = getArguments().getInt("EXTRA_NO_CONTENT_STRING");

		if (savedData != null) {
			this.page = savedData.getInt("EXTRA_PAGE");
		}

		hideActionBarOnScroll = getArguments().getBoolean("EXTRA_HIDE_ACTION_BAR_SCROLL");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page goes into BundleCache, not outState, under a key built from the path, so two
		// lists with the same path share one saved page.
		Bundle saveData = new Bundle();
		saveData.putInt("EXTRA_PAGE", page);
		BundleCache.getInstance().putBundle("LIST_USR_FRGMT" + path, saveData);
	}

	/**
	 * Stores the three values under the keys that onCreate reads back.
	 */
	public static UserListFragment newInstance(String path, int noContentStringRes, boolean hideActionBarOnScroll) {
		UserListFragment f = new UserListFragment();
		Bundle b2 = new Bundle();
		b2.putString("EXTRA_PATH", path);
		b2.putInt("EXTRA_NO_CONTENT_STRING", noContentStringRes);
		b2.putBoolean("EXTRA_HIDE_ACTION_BAR_SCROLL", hideActionBarOnScroll);
		f.setArguments(b2);
		return f;
	}

}
