/*
 * Shows a grid of tags to pick from, loaded page by page through FollowTagsRequest, with the
 * current selection part of both the request and its cache key. On first creation the preloaded
 * tags from the arguments are converted and inserted after the first item. On re-creation only the
 * selection is restored from BundleCache. Follow toggles update selectedTags, the same list object
 * given to TagListAdapter, and are reported to the hosting activity along with the number of
 * listed items now selected. Scrolling within 12 items of the end calls loadMore.
 */
package com.selvezo.android.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.TagListAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.TagInfoVM;
import com.selvezo.android.app.model.Category;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.tags.FollowTagsRequest;
import com.selvezo.android.app.response.FollowTagsResponse;
import com.selvezo.android.app.view.cell.FeatureItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagSelectionFragment extends RefreshableListFragment<TagInfo2, Category, FollowTagsResponse>
        implements TagListAdapter.TagListListener, FeatureItemViewHolder.FollowChangeListener {

    private static final String FOLLOW_STYLE_FRAGMENT = "FOLLOW_STYLE_FRAGMENT";

    private static final String EXTRA_SELECTED = "EXTRA_SELECTED";

    private static final String EXTRA_PRELOADED = "EXTRA_PRELOADED";

    /**
     * Reset to 1 by loadPage and incremented by each loaded next page; it also goes into every
     * cache key.
     */
    private int page = 1;

    /**
     * Must be non-null before onFollowChanged or countSelectedItems runs, since both call contains on it.
     */
    private ArrayList<TagInfo2> selectedTags;

    /**
     * The hosting activity must implement TagSelectionListener, or the cast in onAttach throws
     * ClassCastException.
     */
    private TagSelectionListener listener;

    protected String getNoItemsMessage() {
        return "There are no items in this style";
    }

    /**
     * The object must be a Category; its list is handed to appendItems.
     */
    @Override
    public void handleLoadMoreResponse(Category object) {
        page++;
        appendCategory(object);
    }

    /**
     * The object must be a Category; its list is handed to insertItems.
     */
    @Override
    public void handleRefreshResponse(Category object) {
        setCategory(object);
    }

    @Override
    protected CharSequence getEmptyMessage() {
        return getNoItemsMessage();
    }

    public void setSelectedTags(ArrayList<TagInfo2> selectedTags) {
        this.selectedTags = selectedTags;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (TagSelectionListener)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a cached bundle comes back, only the selection is restored; preloading and the
        // networkStatus change happen only on a first creation.
        Bundle cache = BundleCache.getInstance().getBundleIfProvided(FOLLOW_STYLE_FRAGMENT, savedInstanceState);
        if (cache != null) {
            selectedTags = cache.getParcelableArrayList(EXTRA_SELECTED);
        }else {
            Bundle bundle = getArguments();
            // newInstance always stores this key, but toViewModels iterates the list, so the list
            // given to newInstance must be non-null.
            List<BaseViewModel> preloaded = toViewModels(bundle.getParcelableArrayList(EXTRA_PRELOADED));
            // Inserting at index 1 needs items to already hold an entry at position 0, or addAll
            // throws IndexOutOfBoundsException.
            items.addAll(1, preloaded);
            if(preloaded.size() != 0){
                // Set to 0 only when at least one new tag survived the de-duplication.
                networkStatus = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is turned off. The right padding shrinks by cardMargin to offset the
        // cardMargin right offset the decoration gives each tag cell.
        refreshLayout.setEnabled(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), 0, recyclerView.getPaddingRight()
                        - getResources().getDimensionPixelSize(R.dimen.cardviewMargin),
                recyclerView.getPaddingBottom());
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        // The selection goes to BundleCache under FOLLOW_STYLE_FRAGMENT, not into outState.
        bundle.putParcelableArrayList(EXTRA_SELECTED, selectedTags);
        BundleCache.getInstance().putBundle(FOLLOW_STYLE_FRAGMENT, bundle);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new TagListAdapter(items, selectedTags, this);
    }


    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        final int cardMargin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);

        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 gets no offsets at all; every other cell gets cardMargin above and to
                // the right.
                int position = parent.getChildAdapterPosition(view);
                if( position == 0){
                    outRect.bottom = 0;
                    outRect.top = 0;
                    outRect.right = 0;
                    outRect.left = 0;
                } else {
                    outRect.left = 0;
                    outRect.top = cardMargin;
                    outRect.right = cardMargin;
                    outRect.bottom = 0;
                }
            }
        };
    }

    @Override
    protected boolean hasHeaderPadding() {
        return true;
    }

    @Override
    protected List toViewModels(List data) {
        List<BaseViewModel> viewModels = new ArrayList<BaseViewModel>();
        List<Object> added = new ArrayList<Object>();
        List<TagInfo2> tags = (List<TagInfo2>) data;
        for (BaseViewModel viewModel : items) {
            if (viewModel instanceof TagInfoVM) {
                added.add(((TagInfoVM) viewModel).getValue().getId());
            }
        }
        for (TagInfo2 tag : tags) {
            if (!added.contains(tag.getId())) {
                added.add(tag.getId());
                viewModels.add(new TagInfoVM(tag));
            }
        }
        return viewModels;
    }

    @Override
    protected void loadFirstPage(String sessionKey) {
        // Passes the response class rather than a request, together with the cache key for page
        // and selection and 0 as the time value.
        getSpiceManager().getFromCache(FollowTagsResponse.class, FollowTagsRequest.getCacheKey(page, selectedTags),
                0L, new ListResponseCallback());
    }

    @Override
    protected void loadPage(String sessionKey,boolean fromCache) {
        page = 1;
        // The value passed is one day in ms when fromCache is set and -1 otherwise; page restarts at 1
        // first.
        long expirationTime = fromCache ? 86400000L : -1L;
        getSpiceManager().execute(new FollowTagsRequest(page, selectedTags),
                FollowTagsRequest.getCacheKey(page, selectedTags), expirationTime, new ListResponseCallback());
    }

    @Override
    protected void loadNextPage(String sessionKey) {
        // The request and its cache key carry the next page; page advances once it has loaded.
        getSpiceManager().execute(new FollowTagsRequest(page + 1, selectedTags),
                FollowTagsRequest.getCacheKey(page + 1, selectedTags), 86400000L, new ListResponseCallback());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feature_container;
    }

    public static TagSelectionFragment newInstance(ArrayList<TagInfo2> preloaded) {
        TagSelectionFragment fragment = new TagSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EXTRA_PRELOADED, preloaded);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onFollowChanged(TagInfo2 feature, boolean checked) {
        // Before onAttach sets the listener, a toggle changes nothing, not even selectedTags.
        if (listener != null) {
            if(checked){
                // contains and remove rely on TagInfo2.equals, and the contains check keeps
                // duplicates out of the selection.
                if(!selectedTags.contains(feature)){
                    selectedTags.add(feature);
                }
            }else{
                if(selectedTags.contains(feature)){
                    selectedTags.remove(feature);
                }
            }

            // The count passed along is the number of listed items that are selected, not the size
            // of selectedTags.
            listener.onTagSelectionChanged(feature, checked, countSelectedItems());
        }
    }

    // counts the listed items that are currently selected
    private int countSelectedItems(){
        // Each view model's getValue is tested against selectedTags. If 3 tags are selected but
        // only 2 of them are listed, the result is 2.
        int v = 0;
        for (BaseViewModel viewModel : items) {
            v = selectedTags.contains(viewModel.getValue()) ? v + 1 : v;
        }

        return v;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        final GridLayoutManager layoutManager
                = new GridLayoutManager(context, getColumnCount()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return super.generateDefaultLayoutParams();
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Captured once from the layout manager's column count.
            final int spanCount = layoutManager.getSpanCount();
            @Override
            public int getSpanSize(int position) {
                // Padding and load-more rows fill a whole row, and each tag takes one cell; with 3
                // columns, one padding row uses all 3 spans.
                BaseViewModel.ViewType type = items.get(position).getType();
                return (type == BaseViewModel.ViewType.PADDING || type == BaseViewModel.ViewType.LOAD_MORE)
                        ? spanCount : 1;
            }
        });
        return layoutManager;
    }

    private int getColumnCount() {
        return getResources().getInteger(R.integer.column_count_follow_tags);
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The threshold is 12 items from the end, so with 60 items loadMore runs once
                // position 48 becomes visible, and again on each later scroll event.
                if (gridLayoutManager.findLastVisibleItemPosition() >= items.size() - 12) {
                    onLoadMore();
                }
            }
        };
    }

    public interface TagSelectionListener {

        /**
         * selectedCount is the value computed by countSelectedItems right after the toggle has been
         * applied.
         */
        void onTagSelectionChanged(TagInfo2 tag, boolean checked, int selectedCount);
    }

    public void setCategory(Category category) {
        insertItems(category.getList());
    }

    public void appendCategory(Category category) {
        appendItems(category.getList());
    }
}
