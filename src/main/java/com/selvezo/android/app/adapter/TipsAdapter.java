/*
 * Feeds a RecyclerView from a list of view models. Each model's ViewType becomes an int view type
 * through its ordinal, and createHolder turns that int back into the enum. createHolder picks a
 * holder class for each type and gives every holder the one combined listener. bindHolder then
 * passes each holder either the model or, for tip cards, the model's wrapped value. The field
 * keeps the list passed in, so items the owner adds or removes are seen by getItemCount and
 * getViewType on their next call.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.listener.TipListener;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.GarmentFilterViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;
import com.selvezo.android.app.view.cell.TipViewHolder;
import com.selvezo.android.app.view.cell.WantFooterViewHolder;

import java.util.List;

public class TipsAdapter extends RecyclerView.Adapter {
    private final TipsAdapterListener listener;

    /**
     * One object answers the tip, load-more, want-footer and garment-filter callbacks, so the same
     * listener can be handed to every holder type created below.
     */
    public static interface TipsAdapterListener extends TipListener, LoadMoreViewHolder.OnLoadMoreListener,
            WantFooterViewHolder.WantFooterListener, GarmentFilterViewHolder.GarmentSelectListener {

    }

    private final List<BaseViewModel> models;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindHolder((BaseViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    public TipsAdapter(TipsAdapterListener listener, List<BaseViewModel> models) {
        this.listener = listener;
        this.models = models;
    }

    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
        // enum; for example 25 maps back to CARD_TIP.
        BaseViewModel.ViewType type = BaseViewModel.ViewType.values()[viewType];
        BaseViewHolder holder;
        switch (type) {
            case CARD_TIP:
                holder = new TipViewHolder(viewGroup, listener);
                break;
            case CARD_FILTER_GARMENTS:
                holder = new GarmentFilterViewHolder(viewGroup, listener);
                break;
            // The add-tip and want-footer types share one holder class, whose constructor takes
            // the listener before the parent.
            case CARD_ADD_TIP:
            case CARD_WANT_FOOTER:
                holder = new WantFooterViewHolder(listener, viewGroup);
                break;
            case LOAD_MORE:
                holder = new LoadMoreViewHolder(viewGroup, listener);
                break;
            // Every other type, PADDING included, falls back to a padding header holder.
            default:
                holder = new PaddingHeaderViewHolder(viewGroup);
                break;
        }
        return holder;
    }

    /**
     * The type is read again from the model at this position, and it decides what the holder
     * receives.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        BaseViewModel.ViewType viewType = getViewType(position);
        switch (viewType) {
            case CARD_TIP:
                // tip cells are bound to the wrapped value rather than the view model
                holder.bind(models.get(position).getValue());
                break;
            default:
                // All other holders receive the whole view model.
                holder.bind(models.get(position));
                break;

        }

    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the view type, so the order of the ViewType constants fixes these
        // ints.
        return getViewType(position).ordinal();
    }

    BaseViewModel.ViewType getViewType(int position) {
        return models.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
