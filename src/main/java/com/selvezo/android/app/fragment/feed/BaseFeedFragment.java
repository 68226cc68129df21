/*
 * Supplies the loading, paging, layout and click handling shared by feed screens, leaving the
 * request, cache key, response class and empty message to subclasses. A refresh response goes
 * through showFirstPage, which records the returned offset and replaces the items. Each load-more
 * response goes through showNextPage, which appends and advances offset so loadNextPage continues
 * from there. The scroll listener triggers load-more near the end of the list and enables
 * pull-to-refresh only at the very top. Like and want toggles change the model's counts locally
 * before sending, and adding a tip runs through TipActivity, an optional GarmentChooserDialog and
 * onGarmentSelected.
 */
package com.selvezo.android.app.fragment.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.LinkActivity;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.TipActivity;
import com.selvezo.android.app.adapter.FeedAdapter;
import com.selvezo.android.app.adapter.viewmodel.feed.FeedItemViewHolderFactory;
import com.selvezo.android.app.adapter.viewmodel.feed.FeedItemViewHolderInfo;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.fragment.RefreshableListFragment;
import com.selvezo.android.app.fragment.dialog.GarmentChooserDialog;
import com.selvezo.android.app.model.FeedContainer;
import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.Trigger;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.PostTipRequest;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.response.BaseFeedResponse;
import com.selvezo.android.app.response.PostTipResponse;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.SpacingItemDecoration;
import com.selvezo.android.app.view.cell.UserViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all feed fragments.
 */
public abstract class BaseFeedFragment<V extends FeedContainer, T extends BaseFeedResponse<V>> extends RefreshableListFragment implements LookActionListener, GarmentChooserDialog.OnGarmentSelectedListener, UserViewHolder.UserActionListener {

    /**
     * offset moves forward with every page, while firstOffset keeps the first page's offset. Both
     * are saved through BundleCache under "BASE_FEED_FRAGMENT" and this fragment's key.
     */
    Offset firstOffset;
    /**
     * Apart from onCreate, only showFirstPage and showNextPage write offset and loadNextPage sends
     * it, so each next-page request starts where the last response ended.
     */
    private Offset offset;
    private RecyclerView.OnScrollListener scrollListener;

    @Override
    protected void handleLoadMoreResponse(Object object) {
        showNextPage((V) object);
    }

    @Override
    protected void handleRefreshResponse(Object object) {
        showFirstPage((V) object);
    }


    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending bundleKey lets several feed fragments keep separate offsets in the shared
        // BundleCache.
        Bundle bundle = BundleCache.getInstance().getBundleIfProvided("BASE_FEED_FRAGMENT" + bundleKey, savedInstanceState);
        if (bundle != null) {
            offset = bundle.getParcelable("EXTRA_OFFSET");
            firstOffset = bundle.getParcelable("EXTRA_FIRST_OFFSET");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_OFFSET", offset);
        bundle.putParcelable("EXTRA_FIRST_OFFSET", firstOffset);
        BundleCache.getInstance().putBundle("BASE_FEED_FRAGMENT" + bundleKey, bundle);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        int margin = context.getResources().getDimensionPixelSize(R.dimen.cardviewMargin);
        return new SpacingItemDecoration(margin);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new StaggeredGridLayoutManager(context.getResources().getInteger(R.integer.column_count_list_look), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(RecyclerView.LayoutManager myLayoutManager) {
        final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) myLayoutManager;
        // One array sized to the span count is reused for both the last and first visible
        // positions; only the first span's entry is read.
        final int[] positions = new int[layoutManager.getSpanCount()];
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.findLastVisibleItemPositions(positions);
                int lastVisiblePosition = positions[0];

                // Loads more once the first span's last visible item is within eight of the end:
                // with 20 items, a last visible position of 12 or more calls onLoadMore.
                if (lastVisiblePosition >= items.size() - 8) {
                    onLoadMore();
                }
                layoutManager.findFirstVisibleItemPositions(positions);
                int firstVisible = positions[0];
                // Pull-to-refresh is enabled only when the first item shows with its top edge at
                // zero, so a partly scrolled first row disables it.
                boolean isTop = firstVisible == 0 && recyclerView.getChildAt(0).getTop() == 0;
                refreshLayout.setEnabled(isTop);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The toolbar follows each vertical scroll delta only on layouts with header
                // padding.
                if (hasHeaderPadding()) {
                    translateToolbar(dy);
                }
            }
        };
        return scrollListener;
    }

    @Override
    public List toViewModels(List items) {
        List<FeedItemViewHolderInfo> models = new ArrayList<>();
        for (Object current : items) {
            Activity activity = getActivity();
            FeedItem feedItem = (FeedItem) current;
            FeedItemViewHolderInfo item = FeedItemViewHolderFactory.createInfo(activity, feedItem);
            // Feed items the factory maps to null are dropped, so the models list can be shorter
            // than items.
            if (item != null) {
                models.add(item);
            }
        }
        return models;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedAdapter(items, this, false, this);
    }

    @Override
    public void onLookButtonClick(Look2 look, Button button) {
        // Shares the look's share-action URL as plain text through a system chooser.
        Action action = look.getActions().getShare();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_look_subject));
        intent.putExtra(Intent.EXTRA_TEXT, action.getUrlDo());
        startActivity(Intent.createChooser(intent, getString(R.string.share_look_chooser)));
    }

    @Override
    public void onTriggerImageClick(Trigger trigger, ImageView image) {
        // Dispatches by trigger type to onUserPictureClicked or onPictureClicked; any other
        // trigger is ignored.
        if (trigger instanceof User) {
            onUserPictureClicked((User) trigger, image);
        } else if (trigger instanceof TagInfo2) {
            onPictureClicked((TagInfo2) trigger, image);
        }
    }

    @Override
    public void onTipClick(Tip2 tip) {
        LinkActivity.start(getActivity(), tip);
    }

    @Override
    public void onLookImageClick(Look2 look, ImageView imageView) {
        LookActivity.startWithTransition(getActivity(), look, imageView, 3424);
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    protected void showFirstPage(V response) {
        // Both offsets take this page's offset, so a refresh restarts paging from the new first
        // page.
        firstOffset = response.getFeed().getOffset();
        offset = response.getFeed().getOffset();
        insertItems(response.getFeed().getList());
        onItemsReplaced(response.getFeed().getList());
    }

    /**
     * Runs once a first page has replaced the items: the list goes back to the top and the toolbar
     * is shown again.
     */
    public void onItemsReplaced(List<FeedItem> feedItems) {
        recyclerView.scrollToPosition(0);
        translateToolbar(-1000);
    }

    protected void showNextPage(V response) {
        // Items are appended before offset advances; the next loadNextPage then asks for the page
        // after this one.
        appendItems(response.getFeed().getList());
        offset = response.getFeed().getOffset();
    }

    @Override
    public void loadPage(String sessionKey, final boolean fromCache) {
        // With fromCache the cache lifetime is two minutes (2 * 60 * 1000 = 120000 ms); otherwise
        // -1L is passed.
        long cacheTTL = fromCache ? 2 * 60 * 1000 : -1L;
        // A fresh Offset builds the first-page request and its cache key, ignoring the stored
        // offset.
        Offset nextOffset = new Offset();
        BaseFeedRequest<T> request = buildRequest(nextOffset, sessionKey);
        int cacheKey = getCacheKey(nextOffset, sessionKey);

        getSpiceManager().execute(request, cacheKey, cacheTTL, createCallback());
    }

    BaseRequestListener<T> createCallback() {
        return new ListResponseCallback();
    }

    @Override
    public void loadFirstPage(String sessionKey) {
        Class<T> responseClass = getResponseClass();
        int cacheKey = getCacheKey(null, sessionKey);
        // Only reads the cache for the response class under the key for a null offset; no request
        // is built here.
        getSpiceManager().getFromCache(responseClass, cacheKey, 0L, createCallback());
    }

    @Override
    protected void loadNextPage(String sessionKey) {
        BaseFeedRequest<T> request = buildRequest(offset, sessionKey);
        int cacheKey = getCacheKey(offset, sessionKey);
        // Later pages use the same two-minute cache lifetime as a cached first load.
        getSpiceManager().execute(request, cacheKey, 2 * 60 * 1000, createCallback());
    }

    protected abstract BaseFeedRequest<T> buildRequest(Offset offset, String sessionKey);

    protected abstract int getCacheKey(Offset offset, String sessionKey);

    protected abstract Class<T> getResponseClass();

    @Override
    public abstract CharSequence getEmptyMessage();

    @Override
    public void onFeedItemToggled(boolean checked, Trigger trigger, FeedItem item, CompoundButton button) {
        // Only user triggers are handled, as a follow change; other triggers do nothing.
        if (trigger instanceof User) {
            onUserFollowChanged(checked, (User) trigger);
        }
    }

    @Override
    public void onLookLikeToggled(boolean checked, Look2 look, String label) {
        Action like = look.getActions().getLike();
        // The model changes before the request is sent: a like raises the count by one and an
        // unlike lowers it, so 10 becomes 11 or 9, and the matching do or undo URL goes to
        // sendLike.
        like.setDone(checked);
        like.setCount((checked ? 1 : -1) + like.getCount());
        String cta = checked ? like.getUrlDo() : like.getUrlUndo();
        sendLike(checked, cta, "look", look.getId(), label);
    }

    @Override
    public void onLikersClick(Look2 look) {
        ListUsersActivity.startLookLikers(getActivity(), look);
    }

    @Override
    public void onLookWantToggled(Look2 look, boolean checked) {
        if (checked) {
            // Only a new want logs the WantLook app event; removing a want logs nothing.
            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            logger.logEvent("WantLook");
        }
        Action want = look.getActions().getWant();
        want.setDone(checked);
        // As with likes, flag and count change locally first, then wantGarment gets the do or undo
        // URL, the look id and 0.
        want.setCount(checked ? want.getCount() + 1 : want.getCount() - 1);
        String cta = checked ? want.getUrlDo() : want.getUrlUndo();
        wantGarment(checked, cta, look.getId(), 0);
    }

    @Override
    public void onAddTipClick(Look2 look) {
        // Posting a tip requires a confirmed email; the session must have an account here.
        if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
            TipActivity.launchForResult(3425, this, look);
        } else {
            showConfirmEmailDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3425 is the request code passed to TipActivity.launchForResult in onAddTipClick; other
        // codes and non-OK results skip the switch, and the superclass is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3425:
                    Tip2 tip = data.getParcelableExtra("EXTRA_TIP");
                    Look2 look = data.getParcelableExtra("EXTRA_LOOK");
                    boolean frameDisabled = data.getBooleanExtra("EXTRA_FRAME_DISABLED", false);
                    // A look with one garment posts the tip for it at once; otherwise
                    // GarmentChooserDialog lets the user pick and calls onGarmentSelected back on
                    // this fragment.
                    if (look.getGarments().size() == 1) {
                        onGarmentSelected(look, look.getGarments().get(0), tip, frameDisabled);
                    } else {
                        GarmentChooserDialog dialog = GarmentChooserDialog.newInstance(look, tip, frameDisabled);
                        dialog.setGarmentListener(this);
                        dialog.show(getFragmentManager(), "POSTIP");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGarmentSelected(Look2 look, Garment2 garment, Tip2 tip, boolean frameDisabled) {
        String sessionKey = SessionManager.getInstance().getAccessToken();
        // The tip is posted with the garment type's code, the look id and the session access
        // token; only success is handled here, by a confirmation message.
        int garmentType = garment.getType().getCode();
        PostTipRequest request = new PostTipRequest(garmentType, look.getId(), tip, frameDisabled, null, sessionKey);
        getSpiceManager().execute(request, new BaseRequestListener<PostTipResponse>() {
            @Override
            public void onSuccess(PostTipResponse response) {
                showMessage(getString(R.string.your_tip_was_posted));
            }
        });
    }

}
