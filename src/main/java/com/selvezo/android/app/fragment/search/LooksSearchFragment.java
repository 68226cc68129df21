/*
 * Looks search tab built on the feed fragment rather than BaseSearchFragment. The term, taken
 * first from the arguments and later from onSearch, goes into every LooksSearchRequest along with
 * the Offset of the page being loaded. Each new term reloads the feed through loadData(true).
 */
package com.selvezo.android.app.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.feed.BaseFeedFragment;
import com.selvezo.android.app.model.FeedContainer;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.response.LooksSearchResponse;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.request.feed.LooksSearchRequest;
import com.selvezo.android.app.util.log.Analytics;

public class LooksSearchFragment extends BaseFeedFragment<FeedContainer, LooksSearchResponse>
        implements SearchActivity.SearchListener {

    private String searchTerm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the term is already in place for anything the base
        // onCreate calls.
        searchTerm = getArguments().getString("EXTRA_SEARCH_TERM");
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Adds one card margin of padding at both the top and the bottom of the list.
        int margin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + margin,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + margin);

        return root;
    }

    @Override
    protected BaseFeedRequest<LooksSearchResponse> buildRequest(Offset offset, String sessionKey) {
        // Authorizes with the access token from SessionManager; the sessionKey argument is not
        // passed on.
        return new LooksSearchRequest(searchTerm, offset, SessionManager.getInstance().getAccessToken());
    }

    @Override
    protected int getCacheKey(Offset offset, String sessionKey) {
        // The hash depends only on the term; offset and sessionKey are ignored. For one term, every
        // offset maps to the same cache key.
        return LooksSearchRequest.getCacheKey(searchTerm).hashCode();
    }

    @Override
    protected Class<LooksSearchResponse> getResponseClass() {
        return LooksSearchResponse.class;
    }


    @Override
    public CharSequence getEmptyMessage() {
        return null;
    }


    @Override
    public void onSearch(String term) {

        // Logged before the assignment, so it shows the term being replaced.
        Analytics.logDebug("SEARCH_LOOKS_FRGMT", "searching: " + searchTerm);

        // Unlike BaseSearchFragment, there is no empty check or repeat check: every call stores
        // the term and reloads.
        searchTerm = term;
        networkStatus = 2;
        loadData(true);

    }

    @Override
    protected boolean hasHeaderPadding() {
        return false;
    }
}
