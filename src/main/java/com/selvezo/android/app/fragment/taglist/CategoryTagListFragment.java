/*
 * Lists the tags of one TagCategory in a given sort order. newInstance puts the category and sort
 * into the arguments. onSaveInstanceState stores them in BundleCache under a key made from a fixed
 * prefix and bundleKey, and onCreate prefers that cached bundle over the arguments when one is
 * provided. The category and sort also build both the requests and the cache keys for each page.
 */
package com.selvezo.android.app.fragment.taglist;

import android.os.Bundle;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.model.Category;
import com.selvezo.android.app.model.TagCategory;
import com.selvezo.android.app.request.tags.BaseTagListRequest;
import com.selvezo.android.app.request.tags.CategoryRequest;

public class CategoryTagListFragment extends BaseTagListFragment {

    private TagCategory category;
    private String sort;

    @Override
    public int getCacheKey(int page) {
        // Concatenates the category's string form with the sort, so the same category under two
        // sorts caches its pages under different keys. A null sort adds the text "null".
        return CategoryRequest.getCacheKey(category + sort, page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the cache has no bundle for this key, the fields fall back to the arguments set by
        // newInstance.
        Bundle bundle = BundleCache.getInstance().getBundleIfProvided("CATEGORY_SORTED_FRAGMENT" + bundleKey, savedInstanceState);
        if (bundle != null) {
            category = bundle.getParcelable("CATEGORY");
            sort = bundle.getString("SORT");
        } else {
            category = getArguments().getParcelable("CATEGORY");
            sort = getArguments().getString("SORT");
        }
    }

    @Override
    public BaseTagListRequest createRequest(int page, String sessionKey) {
        return new CategoryRequest(category, page, sessionKey, sort);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putParcelable("CATEGORY", category);
        bundle.putString("SORT", sort);
        // The state goes to BundleCache under this fragment's own key rather than into outState,
        // and onCreate reads it back from there.
        BundleCache.getInstance().putBundle("CATEGORY_SORTED_FRAGMENT" + bundleKey, bundle);
    }

    /**
     * Same behaviour as the base class: the refreshed items are inserted.
     */
    @Override
    public void handleRefreshResponse(Category category) {
        insertItems(category.getList());
    }

    /**
     * Stores the values under the same "CATEGORY" and "SORT" keys that onCreate and
     * onSaveInstanceState use.
     */
    public static CategoryTagListFragment newInstance(TagCategory category, String sort) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CATEGORY", category);
        bundle.putString("SORT", sort);
        CategoryTagListFragment fragment = new CategoryTagListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delegates unchanged, so the base class still advances page before appending.
     */
    @Override
    public void handleLoadMoreResponse(Category category) {
        super.handleLoadMoreResponse(category);
    }

}
