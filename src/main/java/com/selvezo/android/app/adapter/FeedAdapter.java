/*
 * Turns a list of typed view models into feed rows: looks with tips or comments, mosaics,
 * sponsored cards, headers, empty and email-confirm cells, ad slots and a load-more row. Each
 * constructor fills in only the listeners its screen needs and sets the others to null, so a cell
 * type is only safe to show on a screen whose constructor supplied its listener. The cell is
 * chosen from the view model's type ordinal. Binding first sets up each type's own extras, such as
 * full-width span, an ad or the empty message, and then binds the view model.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel.ViewType;
import com.selvezo.android.app.adapter.viewmodel.EmptyContentVM;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.TagHeaderViewHolder;
import com.selvezo.android.app.view.WishlistHeaderViewHolder;
import com.selvezo.android.app.view.cell.AdViewHolder;
import com.selvezo.android.app.view.cell.AdmobAdViewHolder;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.BuyViewHolder;
import com.selvezo.android.app.view.cell.CommentViewHolder;
import com.selvezo.android.app.view.cell.CommentsViewHolder;
import com.selvezo.android.app.view.cell.ConfirmEmailViewHolder;
import com.selvezo.android.app.view.cell.EmptyContentViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.MosaicViewHolder;
import com.selvezo.android.app.view.cell.NoGarmentLookViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;
import com.selvezo.android.app.view.cell.SmsInviteHeaderViewHolder;
import com.selvezo.android.app.view.cell.SponsoredCardViewHolder;
import com.selvezo.android.app.view.cell.TipsPagerViewHolder;
import com.selvezo.android.app.view.cell.WantViewHolder;
import com.selvezo.android.app.view.cell.WishlistViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {
    private final List<BaseViewModel> items;
    private final LookActionListener actionListener;
    private final WishlistHeaderViewHolder.WishlistShareListener userListener;
    private final LoadMoreViewHolder.OnLoadMoreListener loadMoreListener;
    /**
     * Passed to every look cell this adapter creates; true in the tag and wishlist constructors,
     * false in the SMS-invite one, and chosen by the caller in the last constructor.
     */
    private final boolean hideTrigger;
    private final SmsInviteHeaderViewHolder.SmsInviteListener smsInviteListener;
    private final TagHeaderViewHolder.TagFollowListener tagListener;
    /**
     * Not final: it is handed to the first tag header created and then cleared.
     */
    private String tagTitle;
    private final ConfirmEmailViewHolder.ConfirmEmailListener confirmListener;
    private long lastTimestamp = 0;
    private int pageOffset = 0;
    /**
     * Only the first two constructors create the ads manager; for the other two it stays null, and
     * ad rows are then rendered with a null ad.
     */
    private NativeAdsManager adsManager;

    /**
     * Main feed form: SMS-invite and email-confirm listeners are set, the tag and wishlist
     * listeners are null, and ads are requested.
     */
    public FeedAdapter(ArrayList<BaseViewModel> positions, LookActionListener actionListener, SmsInviteHeaderViewHolder.SmsInviteListener smsInviteListener, LoadMoreViewHolder.OnLoadMoreListener loadMoreListener, ConfirmEmailViewHolder.ConfirmEmailListener confirmListener) {
        this.items = positions;
        this.actionListener = actionListener;
        this.smsInviteListener = smsInviteListener;
        this.loadMoreListener = loadMoreListener;
        this.hideTrigger = false;
        this.userListener = null;
        this.tagListener = null;
        this.tagTitle = null;
        this.confirmListener = confirmListener;

        // One ad is requested and loading starts here; bindItem calls isLoaded before taking an
        // ad, so rows bound before loading has finished get null.
        adsManager = new NativeAdsManager(SelveZoApp.getInstance(), "YOUR_PLACEMENT_ID", 1);
        adsManager.loadAds();
    }

    /**
     * Tag feed form: the tag follow listener and header title are set, the trigger is hidden, and
     * ads are requested.
     */
    public FeedAdapter(ArrayList<BaseViewModel> positions, LookActionListener actionListener, TagHeaderViewHolder.TagFollowListener tagListener, LoadMoreViewHolder.OnLoadMoreListener loadMoreListener, String title) {
        this.items = positions;
        this.actionListener = actionListener;
        this.loadMoreListener = loadMoreListener;
        this.hideTrigger = true;
        this.tagListener = tagListener;
        this.userListener = null;
        this.smsInviteListener = null;
        this.tagTitle = title;
        this.confirmListener = null;

        adsManager = new NativeAdsManager(SelveZoApp.getInstance(), "YOUR_PLACEMENT_ID", 1);
        adsManager.loadAds();

    }

    /**
     * Wishlist form: only the wishlist share listener is set and no ads manager is created.
     */
    public FeedAdapter(ArrayList<BaseViewModel> positions, LookActionListener actionListener, WishlistHeaderViewHolder.WishlistShareListener userListener, LoadMoreViewHolder.OnLoadMoreListener loadMoreListener) {
        this.items = positions;
        this.actionListener = actionListener;
        this.loadMoreListener = loadMoreListener;
        this.hideTrigger = true;
        this.userListener = userListener;
        this.tagListener = null;
        this.smsInviteListener = null;
        this.tagTitle = null;
        this.confirmListener = null;
    }

    /**
     * Plain look list: the caller picks hideTrigger; there are no header listeners and no ads
     * manager.
     */
    public FeedAdapter(ArrayList<BaseViewModel> looks, LookActionListener actionListener, boolean hideTrigger, LoadMoreViewHolder.OnLoadMoreListener loadMoreListener) {
        this.items = looks;
        this.actionListener = actionListener;
        this.hideTrigger = hideTrigger;
        this.loadMoreListener = loadMoreListener;
        this.userListener = null;
        this.tagListener = null;
        this.smsInviteListener = null;
        this.tagTitle = null;
        this.confirmListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder cell;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the ordinal from getItemViewType, so this turns it back into the same
        // ViewType.
        ViewType type = ViewType.values()[viewType];
        switch (type) {
            case CARD_LOOK_WITH_TIPS_TOP:
                cell = TipsPagerViewHolder.createWishes(parent, actionListener, hideTrigger);
                break;
            case CARD_LOOK_WITH_TIPS_BOTTOM:
                cell = TipsPagerViewHolder.createTips(parent, actionListener, hideTrigger);
                break;
            case CARD_COMMENT:
                cell = CommentViewHolder.create(parent, actionListener, hideTrigger);
                break;
            case CARD_COMMENTS:
                cell = CommentsViewHolder.create(parent, actionListener, hideTrigger);
                break;
            case CARD_LOOK_NO_FOOTER:
                cell = NoGarmentLookViewHolder.create(inflater, parent, actionListener, hideTrigger);
                break;
            case HEADER_TAG:
                cell = TagHeaderViewHolder.create(parent, tagListener, tagTitle);
                // The title goes only to the first tag header created; any header created later,
                // such as after it is recycled away, gets null.
                tagTitle = null;
                break;
            case CARD_SPONSORED_LOOK:
                cell = new SponsoredCardViewHolder(parent, actionListener);
                break;
            case CARD_MOSAIC_OF_LOOKS:
                cell = new MosaicViewHolder(parent, actionListener, hideTrigger);
                break;
            case CARD_LOOK_WITH_TIP_TOP:
                cell = WishlistViewHolder.create(inflater, parent, actionListener, hideTrigger);
                break;
            case CARD_LOOK_WITH_TIP_BOTTOM:
                cell = BuyViewHolder.create(inflater, parent, actionListener, hideTrigger);
                break;
            case HEADER_SMS_INVITE:
                cell = new SmsInviteHeaderViewHolder(parent, smsInviteListener);
                break;
            case LOAD_MORE:
                cell = new LoadMoreViewHolder(parent, loadMoreListener);
                break;
            case CARD_LOOK_WITH_WANT_BOTTOM:
                cell = WantViewHolder.create(inflater, parent, actionListener, hideTrigger);
                break;
            case HEADER_USER_WISHLIST:
                cell = WishlistHeaderViewHolder.create(inflater, parent, userListener);
                break;
            case EMPTY:
                cell = EmptyContentViewHolder.create(inflater, parent);
                break;
            case CONFIRM_EMAIL:
                cell = ConfirmEmailViewHolder.create(parent, confirmListener);
                break;
            case AUDIENCE_NETWORK_AD:
                // The ad cell starts empty; its ad is put in by bindItem each time the row is
                // bound.
                cell = AdViewHolder.create(parent);
                break;
            case ADMOB_AD:
                cell = AdmobAdViewHolder.create(parent);
                break;
            // Any other type, PADDING included, becomes a blank padding row.
            default:
                cell = new PaddingHeaderViewHolder(parent);
        }
        return cell;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        BaseViewModel vm = items.get(position);
        StaggeredGridLayoutManager.LayoutParams params;
        // A null view model or a null type is treated as PADDING, matching getItemViewType, so
        // these rows still get full span.
        ViewType type = vm == null || vm.getType() == null ? ViewType.PADDING : vm.getType();
        switch (type) {
            case HEADER_USER_WISHLIST:
            case HEADER_TAG:
            case PADDING:
                // Casting to the staggered grid's params assumes the RecyclerView uses
                // StaggeredGridLayoutManager; full span makes headers and padding stretch across
                // all columns.
                params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                params.setFullSpan(true);
                break;
            case AUDIENCE_NETWORK_AD:
                // An ad is requested from the manager each time an ad row is bound, so re-binding
                // the same row asks for the next ad again.
                if (adsManager != null && adsManager.isLoaded()) {
                    NativeAd ad = adsManager.nextNativeAd();
                    ((AdViewHolder) holder).renderAd(ad);
                } else {
                    ((AdViewHolder) holder).renderAd(null);
                }
                break;
            case EMPTY:
                // EMPTY rows hold an EmptyContentVM, whose message is set before the common bind
                // and which also span all columns.
                EmptyContentVM value = (EmptyContentVM) this.items.get(position);
                ((EmptyContentViewHolder) holder).setMessage(value.getMessage());
                params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                params.setFullSpan(true);
                break;

        }
        // Every row is bound with its view model after the type-specific setup, including ad and
        // empty rows.
        holder.bind(vm);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or type throws NullPointerException, which is logged and mapped to PADDING.
        try {
            return items.get(position).getType().ordinal();
        } catch (NullPointerException e) {
            Analytics.logException(e);
            return ViewType.PADDING.ordinal();
        }
    }
}
