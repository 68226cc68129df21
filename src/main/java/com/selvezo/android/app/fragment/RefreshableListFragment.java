/*
 * Base for swipe-refreshable, paged RecyclerView lists whose rows are view models: items holds
 * header rows, then content, then footer rows such as the load-more row. networkStatus records
 * which load is in flight; autoLoad in onStart, swipe refresh and onLoadMore set it before calling
 * the subclass's loadPage or loadNextPage, and ListResponseCallback reads it to send each reply to
 * handleRefreshResponse or handleLoadMoreResponse. NotificationListFragment passes those pages on
 * to insertItems or appendItems, which rewrite items and notify the adapter. State survives
 * recreation in BundleCache under bundleKey; onCreate fills items before onCreateView builds the
 * adapter.
 */
package com.selvezo.android.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.BaseActivity;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.LoadMoreVM;
import com.selvezo.android.app.adapter.viewmodel.PaddingHeaderVM;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.listener.ExtendedIndexListener;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.util.SwipeRefreshUtils;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * T is the item type, V the page payload a reply carries, and W the response wrapping V that
 * ListResponseCallback receives.
 */
public abstract class RefreshableListFragment<T extends Parcelable, V, W extends BaseResponse<V>> extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ExtendedIndexListener<T>, LoadMoreViewHolder.OnLoadMoreListener {

    protected RecyclerView recyclerView;

    protected RecyclerView.Adapter adapter;

    /**
     * Adapter rows in order: entries of headerItems, content rows, then entries of footerItems
     * still present; insertItems and appendItems find the content range from these positions.
     */
    protected final ArrayList<BaseViewModel> items = new ArrayList<>();

    protected final ArrayList<BaseViewModel> headerItems = new ArrayList<>();
    protected final ArrayList<BaseViewModel> footerItems = new ArrayList<>();

    /**
     * Stays set after its row leaves items, so addLoadMore can put the same row back.
     */
    protected LoadMoreVM loadMoreItem;

    protected View loadingView;

    private View rootView;

    private View noConnectionView;

    private ScrollView emptyScrollView;

    private Toolbar toolbar;

    private TextView emptyText;

    /**
     * Set once a page comes back empty; onLoadMore does nothing while it is true.
     */
    private boolean loadMoreRemoved;

    protected SwipeRefreshLayout refreshLayout;

    protected String sessionKey;

    /** Key of this instance's state in BundleCache; subclasses keep theirs under it too. */
    protected String bundleKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The state comes from a process-wide BundleCache under a key kept in savedInstanceState.
        // Every fragment of this type therefore has its own saved slot.
        if (savedInstanceState != null)
            bundleKey = savedInstanceState.getString("EXTRA_BUNDLE_KEY");
        if (bundleKey == null)
            bundleKey = "REFRESHABLE_LIST_FRAGMENT" + UUID.randomUUID();
        // Null on a fresh start; restoreItems then builds the default header and footer rows.
        Bundle bundle = BundleCache.getInstance().getBundleIfProvided(bundleKey, savedInstanceState);
        initToolbarHeight();

        if (bundle != null) {
            items.addAll(bundle.<BaseViewModel>getParcelableArrayList("EXTRA_ITEMS"));
            items.removeAll(Collections.singleton(null));

            headerItems.addAll(bundle.<BaseViewModel>getParcelableArrayList("EXTRA_HEADERS"));
            headerItems.removeAll(Collections.singleton(null));

            footerItems.addAll(bundle.<BaseViewModel>getParcelableArrayList("EXTRA_FOOTERS"));
            footerItems.removeAll(Collections.singleton(null));
            // The last LoadMoreVM among the restored footers becomes loadMoreItem, which later
            // contains and indexOf checks on items look for.
            for (BaseViewModel item : footerItems)
                if (item instanceof LoadMoreVM)
                    loadMoreItem = (LoadMoreVM) item;

            // Restoring the state lets onStart retry a load that was in flight when the state was
            // saved.
            networkStatus = bundle.getInt("EXTRA_NETWORK_STATUS");
        }

        restoreItems(bundle);

        sessionKey = SessionManager.getInstance().getAccessToken();
    }

    protected void initToolbarHeight() {
        // Lower bound for translateToolbar: the toolbar never moves up more than this.
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateViews(inflater, container);
        findViews();
        // the loading and empty states lie behind the list, which shows through it once filled
        ((ViewGroup) rootView).addView(emptyScrollView, 0);
        refreshLayout = SwipeRefreshUtils.setUpSwipeRefresh((BaseActivity) getActivity(), rootView, this);

        if (toolbar != null && hasHeaderPadding()) {
            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize } );
            int actionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            // The spinner travels from one action-bar height down to 1.5 of it: a 56 px bar gives
            // 56 to 84 px.
            refreshLayout.setProgressViewOffset(true, actionBarSize, (int) (1.5 * actionBarSize));
        }

        // Swipe refresh marks a refresh in flight and loads with fromCache false, the same steps
        // as onRefresh.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                networkStatus = 2;
                loadData(false);
            }
        });

        // Runs after onCreate filled items, so the adapter starts with the restored or default
        // rows.
        adapter = createAdapter();

        final Context context = recyclerView.getContext();
        final RecyclerView.LayoutManager linearLayoutManager = createLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        RecyclerView.ItemDecoration itemDecoration = createItemDecoration(context);
        if (itemDecoration != null)
            recyclerView.addItemDecoration(itemDecoration);

        // The listener gets the same layout manager set on the list, so a subclass may cast it to
        // the type its createLayoutManager returns.
        recyclerView.setOnScrollListener(createScrollListener(linearLayoutManager));

        return rootView;
    }

    protected abstract RecyclerView.OnScrollListener createScrollListener(RecyclerView.LayoutManager layoutManager);

    protected abstract RecyclerView.LayoutManager createLayoutManager(Context context);

    protected abstract RecyclerView.ItemDecoration createItemDecoration(Context context);

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Only a fresh start (null bundle) adds rows: with header padding items becomes
     * [PaddingHeaderVM, LoadMoreVM], without it just [LoadMoreVM].
     */
    void restoreItems(Bundle savedInstanceState) {
        if (savedInstanceState == null) {

            addPaddingHeader(headerItems);
            items.addAll(0, headerItems);

            addLoadMoreFooter(footerItems);
            items.addAll(items.size(), footerItems);
        }
    }

    // -1 not started, 0 loaded, 1 refresh failed and retrying, 2 refreshing, 3 loading more
    protected int networkStatus = -1;

    @Override
    public void onStart() {
        super.onStart();
        autoLoad();
    }

    /**
     * State -1 starts a refresh. States 1, 2 and 3 repeat an unfinished load as a refresh with
     * cache allowed; 3 becomes 2 so the reply goes to handleRefreshResponse instead of being
     * appended. State 0 loads nothing.
     */
    protected void autoLoad() {
        switch (networkStatus) {
            case -1 :
                // load list
                networkStatus = 2;
                loadData(true);
                break;
            case 1 :
            case 2 :
            case 3 :
                // retry unfinished network request
                if (networkStatus == 3) networkStatus = 2;
                loadData(true); // showProgress then loadPage
                break;
            default : // nothing
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the spinner stops; networkStatus is kept, so the next onStart retries an unfinished
        // load.
        setRefreshing(false);
    }

    protected int getLayoutId() {
        return R.layout.fragment_list_look;
    }

    private void inflateViews(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        this.emptyScrollView = (ScrollView) inflater.inflate(R.layout.layout_empty_views_stacked_in_scrollview, container, false);
    }

    /**
     * getActivity() is null once the fragment is detached, which a late reply can meet.
     */
    public void onLoadFinished() {
        Activity activity = getActivity();
        if (activity != null)
            activity.setProgressBarIndeterminateVisibility(false);

        setRefreshing(false);
    }

    protected void showProgress() {
        Activity activity = getActivity();
        if (activity != null)
            activity.setProgressBarIndeterminateVisibility(true);
    }

    void setRefreshing(boolean isRefreshing) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * Needs findViews to have run first.
     */
    protected void showEmpty() {
        emptyText.setText(getEmptyMessage());

        noConnectionView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    protected abstract CharSequence getEmptyMessage();

    void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        loadingView = emptyScrollView.findViewById(R.id.loading_layout);
        emptyText = (TextView) emptyScrollView.findViewById(R.id.empty);
        noConnectionView = emptyScrollView.findViewById(R.id.noconnection);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    void showList() {
        loadingView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        networkStatus = 2;
        loadData(false);
    }

    /**
     * The flag reaches loadPage as fromCache; callers set networkStatus first so the reply is
     * routed.
     */
    public void loadData(boolean isCachedContent) {
        showProgress();
        loadPage(sessionKey, isCachedContent);
    }

    protected abstract void loadFirstPage(String sessionKey);

    protected abstract void loadPage(String sessionKey, boolean fromCache);

    protected abstract void loadNextPage(String sessionKey);

    @Override
    public void onLoadMore() {
        // Only from the idle state 0, so a load-more never overlaps a refresh or another
        // load-more; state 3 routes the reply to handleLoadMoreResponse.
        if (!loadMoreRemoved && networkStatus == 0) {
            networkStatus = 3;
            showProgress();
            loadNextPage(sessionKey);
        }
    }

    protected abstract List<BaseViewModel> toViewModels(List<T> itemList);

    /**
     * Trace: items [H, a, b, L] with header H and footer L gives index 1 (after the last header)
     * and count 3 (before the first footer), so a and b are removed and new rows go in at 1. A
     * header or footer missing from items is skipped, leaving index 0 or count at items.size().
     */
    public void insertItems(List<T> result) {

        showList();

        // manage items list
        int index = 0;
        for (BaseViewModel item : headerItems)
            index = (items.contains(item)) ? Math.max(index, items.indexOf(item) + 1) : index;

        int count = items.size();
        for (BaseViewModel item : footerItems)
            count = (items.contains(item)) ? Math.min(count, items.indexOf(item)) : count;

        if (count > index) {
            items.subList(index, count).clear();
            adapter.notifyItemRangeRemoved(index, count - index);
        }

        List<BaseViewModel> viewModels = toViewModels(result);
        items.addAll(index, viewModels);

        adapter.notifyItemRangeInserted(index, viewModels.size());

        // An empty page removes the load-more row and shows the empty message; any other page puts
        // the row back at the end if it had been removed.
        if (result.size() == 0)
            onEmptyResult();
        else addLoadMore();

        // set visible position
        recyclerView.scrollToPosition(0);

        // refresh views
        if (items.contains(loadMoreItem))
            adapter.notifyItemChanged(items.indexOf(loadMoreItem));
    }

    protected void onEmptyResult() {
        removeLoadMore();
        // a first page without content leaves the list empty: its message shows behind it
        showEmpty();
    }

    public void appendItems(List<T> result) {

        // An empty page removes the load-more row before the footer search, so count then reaches
        // the end of the list.
        if (result.size() == 0)
            removeLoadMore();

        int count = items.size();
        for (BaseViewModel item : footerItems)
            count = (items.contains(item)) ? Math.min(count, items.indexOf(item)) : count;

        // New rows go in before the first footer still present, after the existing content.
        List<BaseViewModel> viewModels = toViewModels(result);
        items.addAll(count, viewModels);

        adapter.notifyItemRangeInserted(count, viewModels.size());

        if (items.contains(loadMoreItem))
            adapter.notifyItemChanged(items.indexOf(loadMoreItem));
    }


    /**
     * The flag is set even when the row was already gone, so a repeat call changes nothing and
     * onLoadMore stays blocked.
     */
    private void removeLoadMore() {
        if (!loadMoreRemoved && items.contains(loadMoreItem)) {
            int index = items.indexOf(loadMoreItem);
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }

        loadMoreRemoved = true;
    }

    /**
     * Appends at the very end, where footers belong; the flag is cleared in every case, which
     * re-enables onLoadMore.
     */
    private void addLoadMore() {
        if (loadMoreRemoved && ! items.contains(loadMoreItem)) {
            int index = items.size();
            items.add(loadMoreItem);
            adapter.notifyItemInserted(index);
        }

        loadMoreRemoved = false;
    }

    /**
     * Called by ListResponseCallback after a failed refresh, with networkStatus already 1.
     */
    protected void retryLoad() {
        showProgress();
        loadFirstPage(sessionKey);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only bundleKey goes into outState; rows and network state go to BundleCache, where
        // onCreate looks them up by that key.
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("EXTRA_ITEMS", items);
        bundle.putParcelableArrayList("EXTRA_HEADERS", headerItems);
        bundle.putParcelableArrayList("EXTRA_FOOTERS", footerItems);

        bundle.putInt("EXTRA_NETWORK_STATUS", networkStatus);
        outState.putString("EXTRA_BUNDLE_KEY", bundleKey);
        BundleCache.getInstance().putBundle(bundleKey, bundle);
    }

    protected int toolbarHeight;
    /**
     * 0 means the toolbar is fully shown, -toolbarHeight fully moved up.
     */
    protected int toolbarOffset;

    protected boolean hasHeaderPadding() {return true;};

    /**
     * Scrolling down (dy < 0) brings the toolbar back 1.5 times as fast, up to 0; scrolling up
     * moves it at half speed, down to -toolbarHeight. Example with toolbarHeight 112 and offset 0:
     * dy 40 gives -20, then dy -10 gives -20 + 15 = -5. The compound assignment truncates the
     * double product to int.
     */
    protected void translateToolbar(int dy) {
        final View toolbar = getActivity().findViewById(R.id.toolbar);

        final int oldOffset = toolbarOffset;

        if (dy < 0) {
            // case swipe down
            toolbarOffset -= 1.5 * dy;
            if (toolbarOffset > 0)
                toolbarOffset = 0;
        }
        else {
            // case swipe up
            toolbarOffset -= (dy / 2);
            if (toolbarOffset <= -toolbarHeight)
                toolbarOffset = -toolbarHeight;
        }

        // setTranslationY is called only when the offset moved.
        if (toolbarOffset != oldOffset)
            toolbar.setTranslationY(toolbarOffset);
    }

    protected void addPaddingHeader(ArrayList<BaseViewModel> items) {
        if (hasHeaderPadding())
            items.add(new PaddingHeaderVM(getActivity()));
    }

    protected void addLoadMoreFooter(ArrayList<BaseViewModel> items) {
        // Each call makes a new load-more row and points loadMoreItem at it.
        loadMoreItem = new LoadMoreVM();
        items.add(loadMoreItem);
    }

    protected abstract void handleLoadMoreResponse(V response);

    protected abstract void handleRefreshResponse(V response);

    public class ListResponseCallback extends BaseRequestListener<W> {

        /**
         * Replies that come once the fragment has left its screen (another drawer entry or link
         * replaced it) are dropped.
         */
        public ListResponseCallback() {
            super(RefreshableListFragment.this);
        }

        @Override
        public void onSuccess(W result) {

            // Refresh (2) and retry (1) replies both replace the list; a load-more reply (3) is
            // appended. In any other state the reply is ignored and the state is left as is.
            if (networkStatus == 2) {
                handleRefreshResponse(result.getData());
                networkStatus = 0;
                onLoadFinished();
            }
            else if (networkStatus == 1) {
                handleRefreshResponse(result.getData());
                networkStatus = 0;
                onLoadFinished();
            }
            else if (networkStatus == 3) {
                handleLoadMoreResponse(result.getData());
                networkStatus = 0;
                onLoadFinished();
            }
        }

        @Override
        public void notifyFailure(int statusCode, ApiError apiError) {

            // A failed refresh turns into state 1 and falls back to loadFirstPage without
            // reporting the error; any other failure, including a failed retry or load-more, goes
            // to the base listener and the list returns to idle.
            if (networkStatus == 2) {
                networkStatus = 1;
                retryLoad();
            }
            else {
                super.notifyFailure(statusCode, apiError);
                networkStatus = 0;
                onLoadFinished();
            }
        }
    }
}
