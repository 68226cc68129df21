/*
 * Shows one look's detail as a fixed list: a header, the look itself and a row of tags, then
 * either a loading row or, once similar looks arrive, a separator followed by one cell per similar
 * look. Row count and types come from the shared loadingSimilar flag and the caller-owned
 * similarLooks list, not from a list of view models. The caller fills similarLooks and then calls
 * showSimilarLooks, which clears the flag and sends fine-grained change events; setLook swaps the
 * main look and redraws everything. The header, look, tags, loading and separator rows span the
 * full width of the staggered grid.
 */
package com.selvezo.android.app.adapter;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.SeparatorVM;
import com.selvezo.android.app.api.LookListener;
import com.selvezo.android.app.fragment.LookFragment;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.HorizontalTagsViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.LookHeaderViewHolder;
import com.selvezo.android.app.view.cell.LookViewHolder;
import com.selvezo.android.app.view.cell.RelatedNoTipViewHolder;
import com.selvezo.android.app.view.cell.RelatedViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LookDetailAdapter extends RecyclerView.Adapter {
    /**
     * Only the array's length is used: headerCount is 3, the number of fixed rows before the
     * loading or separator row.
     */
    private static final int[] headerTypes = {0, 1, 2};

    private static final int headerCount = headerTypes.length;
    private final ArrayList<Look2> similarLooks;

    /**
     * Starts true, so a fresh adapter shows 3 header rows plus the loading row at position 3.
     */
    private boolean loadingSimilar = true;
    private final LookDetailListener listener;

    private Look2 look;
    private final String source;
    private final Point screenSize;

    /**
     * The fragment serves as the listener for all cells; its screen size is read once here and
     * passed to the look cell.
     */
    public LookDetailAdapter(Look2 look, ArrayList<Look2> similarLooks, LookFragment listener, String source) {
        this.look = look;
        this.listener = listener;
        this.screenSize = listener.getScreenSize();
        this.source = source;
        this.similarLooks = similarLooks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder cell;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View types are plain numbers: 0 header, 1 look, 2 tags, 3 similar look with a tip link,
        // 4 similar look without one, 5 loading, 6 separator.
        switch (viewType) {
            case 0:
                cell = LookHeaderViewHolder.create(inflater, parent, listener);
                break;
            case 1:
                cell = LookViewHolder.create(inflater, parent, listener, screenSize);
                break;
            case 2:
                cell = HorizontalTagsViewHolder.create(inflater, parent, listener);
                break;
            case 3:
                cell = RelatedViewHolder.create(parent, listener);
                break;
            case 4:
                cell = RelatedNoTipViewHolder.create(parent, listener);
                break;
            case 5: // Loading
                cell = new LoadMoreViewHolder(parent, listener);
                break;
            case 6: // Separator
                cell = new SeparatorViewHolder(parent);
                break;
            default:
                cell = new LoadMoreViewHolder(parent, listener);
                break;
        }

        return cell;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 always hold the fixed rows, so their type equals their position.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                // Position 3 is the loading row while loading, or the separator once there are
                // similar looks; similar looks start at position 4.
                if (loadingSimilar) {
                    return 5;
                } else if (similarLooks.size() > 0) {
                    return 6;
                }
            default:
                // Index into similarLooks is position minus headerCount minus one, so position 4
                // maps to index 0 and position 8 to index 4.
                Look2 similarLook = similarLooks.get(position - headerCount - 1);
                if (similarLook != null) {
                    List<Tip2> tips = similarLook.getTop().getTips();

                    // Type 3 is chosen only when the look's first tip exists and has a link; a
                    // null look, missing tips or a tip with no link all give type 4.
                    if (tips != null && tips.size() > 0) {
                        Tip2 firstTip = tips.get(0);
                        if (firstTip != null && firstTip.getLink() != null) return 3;
                    }
                }
                return 4;
        }
    }

    @Override
    public int getItemCount() {
        int count;

        // While loading: 3 fixed rows plus the loading row, so 4; once loaded with 5 similar
        // looks, 3 + 5 + 1 separator = 9; loaded with none, just 3.
        if (loadingSimilar) {
            count = headerCount + 1;
        } else {
            count = similarLooks.size() > 0 ? headerCount + similarLooks.size() + 1 : headerCount;
        }

        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes a StaggeredGridLayoutManager; the params are fetched before the switch because
        // most cases set full span.
        StaggeredGridLayoutManager.LayoutParams params =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

        switch (getItemViewType(position)) {
            case 0:
                LookHeaderViewHolder h0 = (LookHeaderViewHolder) holder;
                h0.bind(look);
                h0.preloadImage(source);
                params.setFullSpan(true);
                break;
            case 1:
                LookViewHolder lvh = (LookViewHolder) holder;
                lvh.bind(this.look);
                params.setFullSpan(true);
                break;
            case 2:
                HorizontalTagsViewHolder tvh = (HorizontalTagsViewHolder) holder;
                tvh.bind(this.look);
                params.setFullSpan(true);
                break;
            case 3:
            case 4:
                // Types 3 and 4 are both bound through RelatedNoTipViewHolder with the look at
                // position - 4, and are left at single-column width.
                Look2 similar = similarLooks.get(position - headerCount - 1);
                RelatedNoTipViewHolder h4 = (RelatedNoTipViewHolder) holder;
                h4.bind(similar);
                break;
            case 5: // Loading
                params.setFullSpan(true);
                break;
            case 6:
                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
                // The separator's title comes from the "similar" string resource, wrapped in a new
                // SeparatorVM on each bind.
                separatorViewHolder.bind(new SeparatorVM(holder.itemView.getContext(), R.string.similar));
                params.setFullSpan(true);
                break;
        }
    }

    public class SeparatorViewHolder extends BaseViewHolder<SeparatorVM> {
        private final TextView titleView;

        public SeparatorViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cell_separator_look, parent, false));
            titleView = (TextView) itemView.findViewById(R.id.textView);
        }

        @Override
        public void bind(SeparatorVM item) {
            titleView.setText(item.getValue().getTitle());
        }
    }

    /**
     * Moves from the loading state to the loaded one and sends the matching change events; it is
     * meant to be called once similarLooks has been filled.
     */
    public void showSimilarLooks() {
        if (!loadingSimilar) {
            // Shown before (the look was reloaded): the rows are bound again.
            notifyDataSetChanged();
            return;
        }
        // The flag is cleared before notifying, so the counts and types the RecyclerView asks for
        // next already reflect the loaded state.
        loadingSimilar = false;
        if (similarLooks.size() == 0) {
            // With no similar looks the loading row at position 3 is removed, going from 4 rows to
            // 3.
            notifyItemRemoved(headerCount);
        } else {
            // With similar looks, position 3 turns from loading into the separator, and the looks
            // are inserted after it; for 5 looks, positions 4 to 8.
            notifyItemChanged(headerCount);
            notifyItemRangeInserted(headerCount + 1, similarLooks.size());
        }
    }

    /**
     * Replaces the main look and redraws every row, since the header, look and tags rows all show
     * it.
     */
    public void setLook(Look2 look) {
        this.look = look;
        notifyDataSetChanged();
    }

    public interface LookDetailListener extends TagAdapter.TagListener, LookListener,
            LoadMoreViewHolder.OnLoadMoreListener,
            LookViewHolder.LookActionListener,
            LookHeaderViewHolder.LookHeaderClickListener {

        void onLookImageClick(Look2 look, ImageView imageView);
    }
}
