/*
 * Lists notification rows, marketing notification rows and a load-more row, picking each cell from
 * its view model's type ordinal and binding the view model directly. One NotificationListener
 * receives both the notification actions and load-more requests. A null item or null type is not
 * caught here and throws.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel.ViewType;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.NotificationMarketingViewHolder;
import com.selvezo.android.app.view.cell.NotificationViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private final List<BaseViewModel> items;
    private final NotificationListener listener;

    public NotificationAdapter(List<BaseViewModel> items, NotificationListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType is the ordinal from getItemViewType; any type other than the three handled becomes
     * a padding row.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ViewType type = ViewType.values()[viewType];
        BaseViewHolder cell;
        switch (type) {
            case CELL_NOTIFICATION:
                // Standard notification rows are inflated here and the view is passed in, unlike
                // the marketing and load-more cells, which inflate themselves.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cell_notification, parent, false);
                cell = new NotificationViewHolder(view, listener);
                break;
            case LOAD_MORE:
                cell = new LoadMoreViewHolder(parent, listener);
                break;
            case CELL_NOTIFICATION_MARKETING:
                cell = new NotificationMarketingViewHolder(parent, listener);
                break;
            default:
                cell = new PaddingHeaderViewHolder(parent);
                break;
        }
        return cell;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or null type throws NullPointerException, since there is no fallback here.
        return items.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // The whole view model is passed to the cell, not only its value.
        holder.bind(items.get(position));
    }

    public interface NotificationListener extends LoadMoreViewHolder.OnLoadMoreListener, NotificationViewHolder.NotificationActionListener {
    }
}
