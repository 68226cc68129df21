/*
 * Backs a RecyclerView of users with a list of view models, mapping each model's ViewType ordinal
 * to a holder. Load-more models get load-more cells, user models get user cells built through
 * UserViewHolder.create, and anything else gets a padding header. Binding logs failures to
 * Analytics instead of letting them propagate. A type lookup that hits a null logs it and falls
 * back to PADDING, which createHolder turns into a padding header.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;
import com.selvezo.android.app.view.cell.UserViewHolder;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter {
    private final ArrayList<BaseViewModel> models;
    private final UserAdapterListener listener;

    /**
     * Merges the load-more and user-action callbacks so one listener serves both holder kinds.
     */
    public interface UserAdapterListener extends LoadMoreViewHolder.OnLoadMoreListener, UserViewHolder.UserActionListener {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindHolder((BaseViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHolder(viewGroup, viewType);
    }

    public UserAdapter(ArrayList<BaseViewModel> models, UserAdapterListener userListener) {
        this.models = models;
        this.listener = userListener;
    }

    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        BaseViewModel.ViewType type = BaseViewModel.ViewType.values()[viewType];
        BaseViewHolder holder;
        switch (type) {
            case LOAD_MORE:
                holder = new LoadMoreViewHolder(viewGroup, listener);
                break;
            case CELL_USER:
                // The user holder comes from a factory that needs an inflater made from the
                // parent's context.
                holder = UserViewHolder.create(LayoutInflater.from(viewGroup.getContext()), viewGroup, listener);
                break;
            default:
                holder = new PaddingHeaderViewHolder(viewGroup);
                break;
        }
        return holder;
    }

    /**
     * Any exception thrown by bind is logged and swallowed rather than rethrown, so the bind call
     * itself never fails.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        try {
            holder.bind(models.get(position));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // A null model at this position, or a model with a null type, throws a
        // NullPointerException here; the fallback PADDING ordinal then reaches createHolder's
        // default branch.
        try {
            type = models.get(position).getType().ordinal();
        } catch (NullPointerException npe) {
            Analytics.logException(npe);
            type = BaseViewModel.ViewType.PADDING.ordinal();
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
