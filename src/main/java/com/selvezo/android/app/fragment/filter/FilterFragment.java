/*
 * Shows one user's feed for a chosen filter in a staggered grid, under a collapsing header that
 * belongs to the hosting activity. A padding item at the top of the list reserves room for that
 * header. PaddingScrollListener moves the header with the padding item, fades the action bar,
 * blends the tab strip colour and asks for more items near the end of the list. After resume, the
 * header's measured height replaces the default padding size, and after items are replaced the
 * list top is re-aligned with the header. The fragment also handles share actions from the
 * wishlist header.
 */
package com.selvezo.android.app.fragment.filter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.BaseActivity;
import com.selvezo.android.app.adapter.FeedAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.EmptyContentVM;
import com.selvezo.android.app.adapter.viewmodel.PaddingHeaderVM;
import com.selvezo.android.app.adapter.viewmodel.UserWishListHDRVM;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.feed.BaseFeedFragment;
import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.UserContent;
import com.selvezo.android.app.request.UserRequest;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.response.UserResponse;
import com.selvezo.android.app.util.ShareUtils;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.ActionBarTitleViewUser;
import com.selvezo.android.app.view.SlidingTabLayout;
import com.selvezo.android.app.view.WishlistHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseFeedFragment<UserContent, UserResponse>
        implements WishlistHeaderViewHolder.WishlistShareListener {

    private User user;
    private User sessionUser;
    private FilterInfo filterInfo;

    /**
     * Padding height in pixels, used until updatePaddingSize stores the header's measured height;
     * a zero height never replaces it.
     */
    private int paddingSize = 800;

    private PaddingHeaderVM paddingHeaderVM;
    private UserWishListHDRVM wishListHeaderVM;
    private EmptyContentVM emptyContentVM;

    private PaddingScrollListener scrollListener;
    private View headerView;
    private SlidingTabLayout tabLayout;

    private class PaddingScrollListener extends RecyclerView.OnScrollListener {
        final StaggeredGridLayoutManager layoutManager;
        /**
         * One slot per span, filled by findFirstVisibleItemPositions; only slot 0 is read below.
         */
        final int[] firstVisiblePositions;
        final ActionBar actionBar;
        final float density;
        private final int cardMargin;

        /**
         * A single drawable with the filter colour, reused on every scroll; only its alpha
         * changes.
         */
        final ColorDrawable headerBackground = new ColorDrawable(Color.argb(255, 237, 20, 91));

        public PaddingScrollListener(StaggeredGridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            this.firstVisiblePositions = new int[layoutManager.getSpanCount()];
            // Requires an attached activity that is a BaseActivity; the listener is built in
            // createScrollListener.
            actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            density = getActivity().getResources().getDisplayMetrics().density;
            cardMargin = getResources().getDimensionPixelOffset(R.dimen.cardviewMargin);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The header and tabs belong to the activity, so only the fragment the user can see
            // moves them.
            if(getUserVisibleHint()) {

                try {
                    layoutManager.findFirstVisibleItemPositions(firstVisiblePositions);
                } catch (NullPointerException e) {
                    Analytics.logDebug("FILTER_FRAGMENT", "There must be an issue with the content of the grid.");
                    Analytics.logException(e);
                    // Integer.MAX_VALUE is far above 100dp, so the bar becomes fully transparent
                    // while the header is reset to its resting place.
                    updateHeaderAlpha(Integer.MAX_VALUE);
                    headerView.setTranslationY(0);
                    return;
                }

                if (firstVisiblePositions[0] > 0) {
                    Analytics.logDebug("FILTER_FRAGMENT", "into[0]>0 headerView not visible.");
                    updateHeaderAlpha(0);
                    refreshLayout.setEnabled(false);
                    // Pins the header as high as it goes, the same bound as the in-bounds check
                    // below; e.g. paddingSize 800, toolbarHeight 56, cardMargin 8 gives a
                    // translation of -(800 - 112 + 8) = -696.
                    headerView.setTranslationY(-(paddingSize
                            - 2 * toolbarHeight
                            + cardMargin));
                    // hide
                } else if (firstVisiblePositions[0] == 0) {
                    // the padding header is the first visible item
                    final View paddingHeaderView = recyclerView.getChildAt(0);

                    // Pull-to-refresh works only when the padding item's top is exactly 0, that
                    // is, at the very top of the list.
                    refreshLayout.setEnabled(paddingHeaderView.getTop() == 0);

                    // The next top would be at or below 0, so the header is left where it is.
                    if (paddingHeaderView.getTop() + dy >= 0) {
                        Analytics.logDebug("FILTER_FRAGMENT", "paddingHeaderView weird scroll");
                        // out of bounds
                    } else if (paddingHeaderView.getTop() + dy > -(paddingSize
                            - 2 * toolbarHeight
                            + cardMargin)) {
                        // within bounds
                        headerView.setTranslationY(paddingHeaderView.getTop());
                        // Alpha follows how far the padding bottom sits below two toolbar heights;
                        // e.g. bottom 300, toolbarHeight 56, density 2 gives 188px = 94dp, so
                        // alpha 15.
                        Analytics.logDebug("FILTER_FRAGMENT",
                                "translation: paddingHEaderView.getTop: " + paddingHeaderView.getTop());
                        // its visible (maybe more)
                        updateHeaderAlpha(paddingHeaderView.getBottom()
                                - 2 * toolbarHeight
                        );
                    } else {
                        // Past the lower bound, the header keeps its last translation.
                        Analytics.logDebug("FILTER_FRAGMENT", "top > padding headerView not visible.");
                    }

                } else {
                    // Any negative first position falls through here and the header is left
                    // untouched.
                    Analytics.logDebug("FILTER_FRAGMENT", "into[0]==" + firstVisiblePositions[0]);

                }

                invalidateOptionsMenu();

                // Loads more once the first visible position reaches the last 8 items; e.g. with
                // 50 items this happens from position 42 on.
                if (firstVisiblePositions[0] >= adapter.getItemCount() - 8) {
                    onLoadMore();
                }
            }
        }

        @SuppressLint("NewApi")
        private void updateHeaderAlpha(int offset) {
            // Converts pixels to dp so the fade distance is the same on every screen density.
            float dp = (float) offset / density;

            int alpha = 255;
            // More than 100dp gives a transparent bar and 0 or less gives an opaque one; between
            // them the fade is linear, e.g. 50dp gives 255 - 127.5, cast to 127.
            if (dp > 100.0f) {
                alpha = 0;
            } else if (dp > 0) {
                alpha = (int) (255.0 - (255.0 * dp / 100.0));
            }

            headerBackground.setAlpha(alpha);

            ActionBarTitleViewUser titleView =
                    (ActionBarTitleViewUser) getActivity().findViewById(ActionBarTitleViewUser.VIEW_ID);

            Analytics.logDebug("FILTER_FRAGMENT", "ALPHA:" + alpha);
            titleView.setOpacity(alpha);

            actionBar.setBackgroundDrawable(headerBackground);

            invalidateOptionsMenu();


            // Update tabs
            float alphaFactor = (float) alpha / 255;
            int blendedColor = blendColor(alphaFactor);
            final ColorDrawable background = new ColorDrawable(blendedColor);
            tabLayout.setBackground(background);
        }

        private int blendColor(float factor) {
            // Each channel mixes the filter colour with grey 192; e.g. factor 0.5 gives (214, 106,
            // 141) after the casts cut off the fractions.
            int red = (int) (237 * factor + 192 * (1 - factor));
            int green = (int) (20 * factor + 192 * (1 - factor));
            int blue = (int) (91 * factor + 192 * (1 - factor));
            return Color.rgb(red, green, blue);
        }

        private void invalidateOptionsMenu() {
            FragmentActivity activity = getActivity();
            // Scroll callbacks can still arrive after the fragment is detached, when getActivity
            // returns null.
            if (activity != null) {
                ActivityCompat.invalidateOptionsMenu(activity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Analytics.logDebug("FILTER_FRAGMENT", "creating");

        if (savedInstanceState == null) {
            // initialize here for EmptyFeed Viewmodel
            user = getArguments().getParcelable("EXTRA_USERINFO_FILTER_FRAGMENT");
            filterInfo = getArguments().getParcelable("EXTRA_FILTER");
            emptyContentVM = new EmptyContentVM(getActivity(), user, filterInfo);
        }

        super.onCreate(savedInstanceState);


        // On restore these fields are set only after super.onCreate, so they are still null while
        // it runs.
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable("EXTRA_USERINFO_FILTER_FRAGMENT");
            filterInfo = savedInstanceState.getParcelable("EXTRA_FILTER");
            paddingHeaderVM = savedInstanceState.getParcelable("EXTRA_PADDING_VM");
            emptyContentVM = savedInstanceState.getParcelable("EMPTY_CONTENT_VM");
            if (savedInstanceState.containsKey("EXTRA_WISH_VM")) {
                wishListHeaderVM = savedInstanceState.getParcelable("EXTRA_WISH_VM");
            }
        }

        sessionUser = SessionManager.getInstance().getUser();
        // filterInfo must be non-null here, so the arguments have to come from newInstance or the
        // saved state.
        Analytics.logDebug("FILTER_FRAGMENT", "has created: " + filterInfo.getFilter());
    }

    /**
     * The bundle keys must match the ones read in onCreate.
     */
    public static FilterFragment newInstance(final User user, FilterInfo inFilter) {
        final FilterFragment fragment = new FilterFragment();

        Bundle args = new Bundle();
        args.putParcelable("EXTRA_USERINFO_FILTER_FRAGMENT", user);
        args.putParcelable("EXTRA_FILTER", inFilter);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("EXTRA_USERINFO_FILTER_FRAGMENT", user);
        outState.putParcelable("EXTRA_FILTER", filterInfo);
        outState.putParcelable("EXTRA_PADDING_VM", paddingHeaderVM);
        outState.putParcelable("EMPTY_CONTENT_VM", emptyContentVM);

        // A wishlist header exists only for the wish filter; when the key is left out, onCreate's
        // containsKey check leaves the field null.
        if (wishListHeaderVM != null) {
            outState.putParcelable("EXTRA_WISH_VM", wishListHeaderVM);
        }
    }

    @Override
    public CharSequence getEmptyMessage() {
        return "";
    };

    @Override
    public BaseFeedRequest<UserResponse> buildRequest(Offset offset, String sessionKey) {
        // The request depends only on the filter's stat, the paging offset and the session key.
        return new UserRequest(filterInfo.getStat(), offset, sessionKey);
    }

    @Override
    public int getCacheKey(Offset offset, String sessionKey) {
        // The cache key uses the same stat, offset and sessionKey as buildRequest, so cached responses
        // line up with requests.
        return UserRequest.getCacheKey(filterInfo.getStat(), offset, sessionKey).hashCode();
    }

    @Override
    public Class<UserResponse> getResponseClass() {
        return UserResponse.class;
    }

    /**
     * Called from onResume with the header's measured height after layout.
     */
    void updatePaddingSize(int paddingSize) {
        Analytics.logDebug("FILTER_FRAGMENT", "PADDING SIZE: " + paddingSize);

        // A height of 0 usually means the header has not been laid out yet, so the current size is
        // kept.
        if (paddingSize == 0) {
            return;
        }

        this.paddingSize = paddingSize;

        // The padding item is rebuilt only while it is still the first item; the new instance goes
        // into both headerItems and items so they stay in step.
        if (items.size() > 0 && items.get(0) instanceof PaddingHeaderVM) {
            headerItems.remove(paddingHeaderVM);
            paddingHeaderVM = new PaddingHeaderVM(this.paddingSize);
            headerItems.add(0, paddingHeaderVM);

            try {
                items.set(0,paddingHeaderVM);
                if (adapter != null) {
                    adapter.notifyItemChanged(0);
                }
            } catch (IllegalStateException ex) {
                // If the swap or notification throws, the new size is still stored and used the
                // next time addPaddingHeader runs.
                Analytics.logException(ex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rv = super.onCreateView(inflater, container, savedInstanceState);

        // Both views are looked up in the activity layout, which must contain them, so every
        // fragment of that activity shares them.
        headerView = getActivity().findViewById(R.id.view_header);
        headerView.setEnabled(false);

        tabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.slidingTabLayout);

        return rv;
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(RecyclerView.LayoutManager layoutManager) {
        // The grid must use a StaggeredGridLayoutManager or this cast fails.
        scrollListener = new PaddingScrollListener((StaggeredGridLayoutManager) layoutManager);
        return scrollListener;
    }

    @Override
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Aligns the list with the header when the padding item is the first visible item.
     */
    public void hidePaddingViewIfPossible() {
        Analytics.logDebug("FILTER_FRAGMENT", "HIDE PADDING VIEW IF POSSIBLE");
        final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

        int[] into = new int[layoutManager.getSpanCount()];

        try {
            layoutManager.findFirstVisibleItemPositions(into);
        } catch(NullPointerException ex) {
            Analytics.logDebug("FILTER_FRAGMENT", "syncTopOfListToHEader not ready");
            // Tries again after 100ms; into then still holds zeros, so the check below also syncs
            // right away.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncTopOfListToHeader(layoutManager);
                }
            }, 100);
        }

        if (into[0] == 0) {
            Analytics.logDebug("FILTER_FRAGMENT", "syncTopOfListToHEader");
            syncTopOfListToHeader(layoutManager);
        } else {
            Analytics.logDebug("FILTER_FRAGMENT", "no synch: into[0]==" + into[0]);
        }
    }

    /**
     * Moves the list so that the padding item's top matches the header's current translation.
     */
    void syncTopOfListToHeader(StaggeredGridLayoutManager layoutManager) {
        final View paddingView = recyclerView.getChildAt(0);
        int headerTranslationY = (int)headerView.getTranslationY();

        if (paddingView == null) {
            // With no child laid out yet, the list jumps to the padding item, placed at the
            // header's offset.
            layoutManager.scrollToPositionWithOffset(0, headerTranslationY);
        } else if (paddingView.getTop() > headerTranslationY) {
            Analytics.logDebug("FILTER_FRAGMENT", "SYNC TOP OF LIST HEADER : " + headerTranslationY);

            // e.g. a padding top of -100 and a translation of -300 scroll the list by 200, which
            // brings the top to -300.
            recyclerView.scrollBy(0, paddingView.getTop() - headerTranslationY);
            Analytics.logDebug("FILTER_FRAGMENT", "PaddingView.getTop : " + paddingView.getTop());
        } else {
            Analytics.logDebug("FILTER_FRAGMENT", "not adjusting headerTranslationY: "
                    + headerTranslationY
                    + " paddingView.getTop: " + paddingView.getTop());
        }
    }

    @Override
    public void onFacebookShare(NormalUser user) {
        ShareUtils.shareToFacebook(user, (BaseActivity) getActivity());
    }

    @Override
    public void onTwitterShare(NormalUser user) {
        ShareUtils.shareToTwitter(user, getActivity());
    }

    @Override
    public void onMailShare(NormalUser user) {
        ShareUtils.shareByMail(user, getActivity());
    }

    @Override
    public void onMessageShare(NormalUser user) {
        ShareUtils.shareByMessage(user, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so it runs after layout, once the header's height is known.
        headerView.post(new Runnable() {

            @Override
            public void run() {
                updatePaddingSize(headerView.getHeight());
            }
        });
    }

    @Override
    protected void addPaddingHeader(ArrayList headerItems) {

        // The padding item is always the first header; the wishlist header follows it only for the
        // wish filter, a viewable wishlist and a NormalUser.
        paddingHeaderVM = new PaddingHeaderVM(paddingSize);
        headerItems.add(paddingHeaderVM);

        if (filterInfo.getFilter().equals("wish") &&
                SessionManager.getInstance().canViewWishList(user)
                && user instanceof NormalUser) {
            wishListHeaderVM = new UserWishListHDRVM((NormalUser)user);
            headerItems.add(wishListHeaderVM);
        }
    }

    /**
     * Replaces the load-more footer with the empty-content item.
     */
    @Override
    protected void onEmptyResult() {

        if (items.contains(loadMoreItem)) {
            // The index is read before the removal so the adapter is told the old position.
            int index = items.indexOf(loadMoreItem);
            items.remove(loadMoreItem);
            adapter.notifyItemRemoved(index);
        }

        // The contains check means repeated empty results add the item only once, to both items
        // and footerItems.
        if (!items.contains(emptyContentVM)) {
            items.add(emptyContentVM);
            footerItems.add(emptyContentVM);
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    @Override
    public void onItemsReplaced(List<FeedItem> feedItems) {
        super.onItemsReplaced(feedItems);

        Analytics.logDebug("FILTER_FRAGMENT", "REPLACE ITEMS");
        // Posted so the sync runs after the new items are laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                syncTopOfListToHeader((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
            }
        });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedAdapter(items, this, this, this);
    }
}
