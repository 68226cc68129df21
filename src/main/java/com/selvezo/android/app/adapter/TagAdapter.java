/*
 * Lists tag cards and a load-more row, picking each cell from its view model's type ordinal. Tag
 * cards use a vertical or horizontal layout, chosen by a flag read when each cell is created. Null
 * items or types are logged and shown as padding rows.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel.ViewType;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;
import com.selvezo.android.app.view.cell.TagViewHolder;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter {
    private final ArrayList<BaseViewModel> tags;
    private final TagListener listener;
    /**
     * Read only when a tag cell is created, so it should be set before the list first lays out;
     * cells that already exist keep their old layout.
     */
    private boolean horizontal = false;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Does not notify the adapter, so rows already created are not rebuilt.
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public TagAdapter(ArrayList<BaseViewModel> tags, TagListener listener) {
        this.tags = tags;
        this.listener = listener;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder cell;
        ViewType type = ViewType.values()[viewType];
        switch (type) {
            case CARD_TAG:
                int layout = R.layout.view_cell_tag;
                // The horizontal layout replaces the default tag layout when the flag is set.
                if (horizontal) layout = R.layout.view_cell_tag_horizontal;
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                cell = new TagViewHolder(view, listener);
                break;
            case LOAD_MORE:
                // The TagListener also extends OnLoadMoreListener, so it serves the load-more row
                // as well.
                cell = new LoadMoreViewHolder(parent, listener);
                break;
            default:
                cell = new PaddingHeaderViewHolder(parent);
                break;
        }
        return cell;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BaseViewHolder) viewHolder, position);
    }

    public void bindItem(BaseViewHolder viewHolder, int position) {
        try {
            // Only the view model's value is passed to the cell, not the view model; a null item
            // is logged and the row is left unbound.
            viewHolder.bind(tags.get(position).getValue());
        } catch (NullPointerException e) {
            Analytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // A null item or type is logged and shown as PADDING, which createHolder turns into a
            // padding row.
            return tags.get(position).getType().ordinal();
        } catch (NullPointerException e) {
            Analytics.logException(e);
            return ViewType.PADDING.ordinal();
        }
    }

    public interface TagListener extends LoadMoreViewHolder.OnLoadMoreListener,
            TagViewHolder.TagActionListener {
    }
}
