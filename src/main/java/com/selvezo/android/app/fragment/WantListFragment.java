/*
 * Shows a paged, vertical list of wants for the action passed in the fragment arguments. The list
 * is built on RefreshableListFragment. Pages are requested through the spice manager with a
 * ListResponseCallback. Refresh responses replace the items and next-page responses append them,
 * each wrapped in a WantVM. The page field tracks the last page received: the two first-page
 * loaders reset it to 1, and only a handled next-page response raises it. The adapter turns each
 * view model's type into a view holder, and an item decoration spaces the rows and draws a divider
 * under each one.
 */
package com.selvezo.android.app.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.WantVM;
import com.selvezo.android.app.model.Want;
import com.selvezo.android.app.model.WantListResult;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.WantListRequest;
import com.selvezo.android.app.response.WantListResponse;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;
import com.selvezo.android.app.view.cell.WantCommentViewHolder;
import com.selvezo.android.app.view.cell.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WantListFragment extends RefreshableListFragment {

    private Action want;
    private int page;

    @Override
    public void handleRefreshResponse(Object response) {
        replaceResult((WantListResult) response);
    }

    @Override
    public void handleLoadMoreResponse(Object response) {
        // The counter is raised before the items are appended, so it matches the page + 1 that
        // loadNextPage asked for. For example, after page 1 the request is for page 2, and its
        // response sets page to 2.
        page++;
        appendResult((WantListResult) response);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Depends on the arguments that newInstance sets. A fragment created without arguments
        // gets null from getArguments, and this line throws.
        want = getArguments().getParcelable("EXTRA_WANT");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_vertical;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context c) {
        return new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager manager) {
        return new RecyclerView.OnScrollListener() {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) manager);
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // start loading the next page when close to the end of the list
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // The next page is requested once the last visible position comes within eight of
                // the end. With 30 items, that starts at position 22. The call repeats on every
                // scroll event while the list stays inside that range.
                if (lastVisibleItemPosition >= items.size()-8) {
                    onLoadMore();
                }
                // The toolbar moves by the vertical scroll delta only when the list has header
                // padding.
                if(WantListFragment.this.hasHeaderPadding()) {
                    WantListFragment.this.translateToolbar(dy);
                }
            }
        };
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((BaseViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return newViewHolder(parent, viewType);
            }

            public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
                BaseViewHolder holder;
                // viewType is the ordinal returned by getItemViewType, so indexing values()
                // recovers the enum. Any type other than the two listed gets a padding header
                // holder.
                switch (BaseViewModel.ViewType.values()[viewType]) {
                    case LOAD_MORE:
                        holder = new LoadMoreViewHolder(parent, WantListFragment.this);
                        break;
                    case CARD_LOOK_WITH_WANT_BOTTOM:
                        holder = new WantCommentViewHolder(parent, WantListFragment.this);
                        break;
                    default:
                        holder = new PaddingHeaderViewHolder(parent);
                }
                return holder;
            }

            public void bindItem(BaseViewHolder holder, int position) {
                holder.bind(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The enum ordinal serves as the view type, which newViewHolder converts back into
                // the enum.
                return ((BaseViewModel) items.get(position)).getType().ordinal();
            }
        };
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context c) {
        return new RecyclerView.ItemDecoration() {
            private final int margin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);
            final Drawable divider = getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                // Views at positions beyond the current items get no offset.
                if(pos < items.size()) {
                    if (((BaseViewModel) items.get(pos)).getType() == BaseViewModel.ViewType.LOAD_MORE) {
                        // The load-more cell gets an equal margin on all four sides. Every other
                        // row gets only bottom space equal to the divider's intrinsic height,
                        // which leaves room for the line drawn in onDraw.
                        outRect.set(margin, margin, margin, margin);
                    } else {
                        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                    }
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The divider is inset 50 px from each side of the child and is 3 px tall,
                    // starting just below the child's bottom margin. A child spanning 0 to 1080
                    // gets a divider from 50 to 1030.
                    int dividerLeft = 50 + child.getLeft();
                    int dividerRight = child.getRight() - 50;
                    int dividerTop = child.getBottom() + params.bottomMargin;
                    int dividerBottom = dividerTop + 3;

                    divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                    divider.draw(c);
                }
            }
        };
    }

    @Override
    protected CharSequence getEmptyMessage() {
        return null;
    }

    @Override
    protected List toViewModels(List data) {
        // The unchecked cast assumes the data list holds only Want objects. Each one is wrapped
        // one-to-one in a WantVM.
        List<WantVM> vm = new ArrayList<>();
        for(Want w : (List<Want>)data) {
            vm.add(new WantVM(w));
        }
        return vm;
    }

    @Override
    protected void loadFirstPage(String token) {
        // This and loadPage use the same cache key format as loadNextPage. A page stored by one of
        // them can therefore be found by the others.
        page = 1;
        // Only the cache is queried here, for page 1, with a maximum age of 0.
        getSpiceManager().getFromCache(WantListResponse.class, WantListRequest.getCacheKey(want, page, token), 0L, new ListResponseCallback());
    }

    @Override
    protected void loadPage(String token, boolean fromCache) {
        page = 1;
        // When fromCache is true, a cached copy up to one minute old may be returned. Otherwise -1
        // is passed as the cache duration.
        getSpiceManager().execute(new WantListRequest(want, page, token), WantListRequest.getCacheKey(want, page, token), fromCache ? DateUtils.MINUTE_IN_MILLIS : -1L, new ListResponseCallback());
    }

    @Override
    protected void loadNextPage(String token) {
        // The page is advanced only once its response arrives, so a failed request asks for
        // the same page again on the next call.
        // Later pages may be served from a cache up to one minute old.
        getSpiceManager().execute(new WantListRequest(want, page + 1, token), WantListRequest.getCacheKey(want, page + 1, token), DateUtils.MINUTE_IN_MILLIS, new ListResponseCallback());
    }

    public void appendResult(WantListResult result) {
        // New wants are added after the existing items, which suits a later page.
        appendItems(result.getList());
    }

    public void replaceResult(WantListResult result) {
        // Used for refresh responses, which should show page 1 in place of the current items.
        insertItems(result.getList());
    }

    public static WantListFragment newInstance(Action action) {
        WantListFragment fragment = new WantListFragment();
        Bundle bundle = new Bundle();
        // Stored under the same key that onCreate reads back.
        bundle.putParcelable("EXTRA_WANT", action);
        fragment.setArguments(bundle);
        return fragment;
    }
}
