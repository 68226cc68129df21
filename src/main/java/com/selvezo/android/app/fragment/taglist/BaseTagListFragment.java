/*
 * Base for paged grids of tags. Subclasses supply only the request for a page and a cache key per
 * page. loadPage restarts at page 1 with a cache expiry chosen by usingCache, and loadNextPage
 * fetches the page after the current one. Both hand a ListResponseCallback to the spice manager.
 * Results come back through handleRefreshResponse, which inserts the items, or
 * handleLoadMoreResponse, which advances page and appends. Scrolling within eight items of the end
 * calls onLoadMore.
 */
package com.selvezo.android.app.fragment.taglist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.TagAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.TagInfoVM;
import com.selvezo.android.app.fragment.RefreshableListFragment;
import com.selvezo.android.app.fragment.visibility.VisibilityAwareFragment;
import com.selvezo.android.app.model.Category;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.tags.BaseTagListRequest;
import com.selvezo.android.app.response.CategoryResponse;
import com.selvezo.android.app.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTagListFragment extends VisibilityAwareFragment<TagInfo2, Category, CategoryResponse> implements TagAdapter.TagListener {

    /**
     * Pages count from 1. loadPage resets to 1 and loadNextPage asks for the page after it, which
     * it becomes once loaded, so the first next page fetched is 2.
     */
    private int page = 1;
    /**
     * Returned as the empty-list message by getEmptyMessage.
     */
    private String title;

    @Override
    public void handleLoadMoreResponse(Category category) {
        // page only advances once a page's items have arrived, so until then loadNextPage keeps
        // asking for the same page + 1.
        page++;
        appendItems(category.getList());
    }

    @Override
    public void handleRefreshResponse(Category category) {
        insertItems(category.getList());
    }

    @Override
    protected void addPaddingHeader(ArrayList<BaseViewModel> vms) {
        // Tag lists get no header.
    }

    /**
     * Builds the request for the given 1-based page. sessionKey is passed through unchanged.
     */
    protected abstract BaseTagListRequest createRequest(int page, String sessionKey);

    /**
     * Must give each page its own key, since loadPage and loadNextPage cache each page under
     * getCacheKey of that page.
     */
    protected abstract int getCacheKey(int page);

    @Override
    protected CharSequence getEmptyMessage() {
        return title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_look;
    }

    @Override
    protected void loadNextPage(String sessionKey) {
        // Incremented once the next page has loaded, so page names the last page shown.
        // A cached next page is kept for 86400000 ms, which is 24 hours.
        getSpiceManager().execute(createRequest(page + 1, sessionKey), getCacheKey(page + 1),
                86400000L,
                new RefreshableListFragment.ListResponseCallback());
    }

    @Override
    public void loadFirstPage(String sessionKey) {
        // Asks the cache for the current page key through getFromCache and passes 0 as given.
        getSpiceManager().getFromCache(CategoryResponse.class, getCacheKey(page), 0, new RefreshableListFragment.ListResponseCallback());
    }

    @Override
    public void loadPage(String sessionKey, boolean usingCache) {
        // Any refresh starts over from page 1, so later loadNextPage calls continue from page 2.
        page = 1;
        long expiryTime;
        // With the cache allowed, a cached first page is kept for 120000 ms, which is two minutes.
        // Otherwise -1 is passed as the expiry.
        if (usingCache) {
            expiryTime = 120000L;
        } else {
            expiryTime = -1;
        }
        getSpiceManager().execute(createRequest(page, sessionKey), getCacheKey(page), expiryTime,
                new RefreshableListFragment.ListResponseCallback());
        // Progress is shown after the request has been handed off, and the same callback delivers
        // the result.
        showProgress();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new TagAdapter(items, this);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // The column count comes from an integer resource, and createScrollListener depends on
        // this manager being a GridLayoutManager.
        return new GridLayoutManager(context, getResources().getInteger(
                R.integer.column_count_list_look));
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager manager) {
        return new RecyclerView.OnScrollListener() {

            // This cast only works with the GridLayoutManager from createLayoutManager. Any other
            // manager type would throw ClassCastException here.
            private final GridLayoutManager layoutManager = ((GridLayoutManager) manager);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // With 40 items, any last visible position from 32 upward triggers onLoadMore.
                // This runs on every scroll event past that point, so onLoadMore may be called
                // many times in a row.
                if (lastVisibleItemPosition >= items.size() - 8) {
                    onLoadMore();

                }
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.cardviewMargin));
    }

    @Override
    protected List<BaseViewModel> toViewModels(List<TagInfo2> list) {
        List<BaseViewModel> vms = new ArrayList<>();
        for (TagInfo2 tagInfo : list) {
            vms.add(new TagInfoVM(tagInfo));
        }
        return vms;
    }
}
