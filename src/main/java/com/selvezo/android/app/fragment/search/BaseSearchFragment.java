/*
 * Base for search-result list fragments: a search term from SearchActivity drives a RoboSpice
 * request, and the response becomes items in a vertical RecyclerView. onSearch decides whether to
 * clear, skip or start a search. startNewSearch stores the term and calls loadData. loadFirstPage
 * reads only the cache, and loadPage runs the request the subclass builds; both use a cache key
 * made from searchTerm. Results come back through ResultListener, and searchTerm and resultTerm
 * survive recreation in BundleCache under a key built from bundleKey.
 */
package com.selvezo.android.app.fragment.search;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.fragment.RefreshableListFragment;
import com.selvezo.android.app.fragment.visibility.VisibilityAwareFragment;
import com.selvezo.android.app.model.SearchResult;
import com.selvezo.android.app.request.search.BaseSearchRequest;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;

public abstract class BaseSearchFragment<T extends Parcelable, U extends SearchResult<T>, W extends BaseResponse<U>>
        extends VisibilityAwareFragment<T, U, W>
        implements SearchActivity.SearchListener {

    /**
     * Request last sent by loadPage, kept so an empty search can cancel it; null until the first
     * network load.
     */
    private BaseSearchRequest<W> request;
    private String searchTerm;
    /**
     * Term of the results last shown, compared in onSearch to skip repeats; null before any result
     * and after clearing.
     */
    private String resultTerm;


    /**
     * Load-more results go to the end of the list, while refresh results take the inserting path
     * below.
     */
    @Override
    public void handleLoadMoreResponse(U result) {
        setResultFromNetwork(result);
    }

    @Override
    public void handleRefreshResponse(U result) {
        setResultFromCache(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cached bundle wins over the arguments, so a recreated fragment keeps both terms. On a
        // first start only the argument term is known and resultTerm stays null, so the first
        // onSearch with that term still searches.
        Bundle cachedBundle = BundleCache.getInstance().getBundleIfProvided("SEARCH_BASE_FRAG" + bundleKey, savedInstanceState);
        if (cachedBundle != null) {
            searchTerm = cachedBundle.getString("EXTRA_SEARCH_TERM");
            resultTerm = cachedBundle.getString("EXTRA_RESULT_TERM");

        } else {
            searchTerm = getArguments().getString("EXTRA_SEARCH_TERM");
        }

        Analytics.logDebug("SEARCH_BASE_FRAG", "SEARCH_TERM: " + searchTerm);
        Analytics.logDebug("SEARCH_BASE_FRAG", "SIZE:::: " + items.size());

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadingView.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // One card margin of top padding, with clipping off so cards scroll through it, gives the
        // first card a gap above it.
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop() + getResources().getDimensionPixelSize(R.dimen.cardviewMargin),
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setClipToPadding(false);
        return root;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle state = new Bundle();
        state.putString("EXTRA_SEARCH_TERM", searchTerm);
        state.putString("EXTRA_RESULT_TERM", resultTerm);
        // Stored in the shared BundleCache rather than outState, under the same key onCreate reads
        // back.
        BundleCache.getInstance().putBundle("SEARCH_BASE_FRAG" + bundleKey, state);

    }


    @Override
    public void onSearch(String term) {

        // Null or empty term: cancel any running request, empty the list and forget resultTerm.
        // Example: with results for "shoe" shown, onSearch("shoe") does nothing; after
        // onSearch(""), onSearch("shoe") starts a new request.
        if (term == null || term.length() <= 0 ) {
            if (request != null) {
                request.cancel();
            }
            clearResults();
            resultTerm = null;
            Analytics.logDebug("SEARCH_BASE_FRAG", "clearing results");
            onLoadFinished();

        } else if (!term.equals(resultTerm)) {
            Analytics.logDebug("SEARCH_BASE_FRAG", "making a new request");
            startNewSearch(term);

        }
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter(getActivity(), items);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_vertical;
    }

    @Override
    protected CharSequence getEmptyMessage() {
        return getString(R.string.no_search_results);
    }

    protected abstract String getCacheKey(String query); //what should be the cache key for querying cache

    @Override
    protected void loadFirstPage(String sessionKey) {
        // Cache-only read with no request object; networkStatus is 1 here and 2 on the network
        // paths.
        String cacheKey = getCacheKey(searchTerm);
        Analytics.logDebug("SEARCH_BASE_FRAG", "getting from cache..." + cacheKey);
        networkStatus = 1;
        getSpiceManager()
                .getFromCache(getResponseClass(), cacheKey, 0L, new ResultListener());
    }

    protected abstract Class<W> getResponseClass();

    @Override
    protected void loadNextPage(String sessionKey) {

    }

    @Override
    protected void loadPage(String sessionKey, boolean fromCache) {
        networkStatus = 2;

        // A new request for each load; this local shadows the field, which is set after execute so
        // onSearch cancels the latest one.
        BaseSearchRequest<W> request = createRequest();

        request.init(searchTerm, sessionKey); //initialize the request with a query data
        String cacheKey = getCacheKey(searchTerm);
        Analytics.logDebug("SEARCH_BASE_FRAG", "refreshing..." + cacheKey);
        // Results are cached for 60000 ms under the same term key that loadFirstPage reads.
        getSpiceManager()
                .execute(request, cacheKey, 60000L, new ResultListener());
        this.request = request;
        showProgress();
    }


    private void startNewSearch(String query) {
        //call network to get results

        networkStatus = 2;
        // Must be set before loadData, because the load methods build their request and cache key
        // from searchTerm.
        this.searchTerm = query;
        loadData(true);
    }

    private void clearResults() {
        // items is the list handed to the adapter in createAdapter, so the adapter must be told it
        // changed.
        items.clear();
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    protected abstract BaseSearchRequest<W> createRequest();


    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(RecyclerView.LayoutManager layoutManager) {
        return null;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {

        // Each card gets the margin only on its left, right and bottom, so neighbouring cards sit
        // one margin apart, not two.
        return new RecyclerView.ItemDecoration() {
            private int margin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = margin;
                outRect.left = margin;
                outRect.right = margin;
            }
        };
    }

    protected abstract RecyclerView.Adapter createAdapter(Context context, ArrayList<BaseViewModel> items);

    public class ResultListener
            extends RefreshableListFragment<T, U, W>.ListResponseCallback {

        @Override
        public void onRequestError(SpiceException spiceException) {
            // Exact class check: the cancellation caused by onSearch's request.cancel() is dropped
            // silently, while every other error, even a subclass of RequestCancelledException,
            // reaches the base handling.
            if (spiceException.getClass() != RequestCancelledException.class) {
                super.onRequestError(spiceException);
            }
        }

        @Override
        public void beforeProcessing() {
            super.beforeProcessing();
        }

    }

    public void setResultFromCache(U result) {
        // Recording the term lets onSearch skip repeat searches. Cached results are
        // inserted, while network results are appended.
        resultTerm = result.getTerm();
        insertItems(result.getList());
    }


    /**
     * Appends, unlike setResultFromCache; both record the term carried in the result, not
     * searchTerm.
     */
    public void setResultFromNetwork(U result) {
        resultTerm = result.getTerm();
        appendItems(result.getList());
    }

}
