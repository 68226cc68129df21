/*
 * Presents the explore screen's rows in a RecyclerView: each view model's type ordinal picks a
 * cell, and the cell is then bound with that view model. Feature cells (tags, users and other
 * features) and category cells share one inflated layout with a title, a round image and a follow
 * toggle. Taps and follow toggles go to the single ItemActionListener given at construction. A
 * null item or a null type is logged and shown as a padding row, and any exception thrown while
 * binding is logged instead of propagating.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel.ViewType;
import com.selvezo.android.app.adapter.viewmodel.CategoryInfoVM;
import com.selvezo.android.app.adapter.viewmodel.FeatureItemVM;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.FeatureItem;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TagCategory;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.ExploreSegmentViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;
import com.selvezo.android.app.view.cell.PaddingHeaderViewHolder;
import com.selvezo.android.app.view.cell.TagViewHolder2;

import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is stored as given, not copied, so the caller's later edits show once it
     * notifies the adapter.
     */
    private final List<BaseViewModel> items;
    private final ItemActionListener listener;

    public ExploreAdapter(List<BaseViewModel> items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal returned by getItemViewType, so values()[viewType] turns it back
        // into the same ViewType; for example PADDING.ordinal() comes back as PADDING and falls to
        // the default branch.
        ViewType type = ViewType.values()[viewType];
        BaseViewHolder cell;
        switch (type) {
            case CARD_FEATURE_ITEM:
                cell = new FeatureItemViewHolder(parent, listener);
                break;
            case CARD_EDITO:
                // Editorial cards are inflated here and the view is handed to TagViewHolder2,
                // while the other cells inflate their own layout from the parent.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cell_edito_a, parent, false);
                cell = new TagViewHolder2(view, listener);
                break;
            case EXPLORE_CELL_CATEGORY:
                cell = new CategoryViewHolder(parent, listener);
                break;
            case LOAD_MORE:
                cell = new LoadMoreViewHolder(parent, listener);
                break;
            case SEGMENT_EXPLORE:
                cell = new ExploreSegmentViewHolder(parent);
                break;
            default:
                cell = new PaddingHeaderViewHolder(parent);
                break;
        }
        return cell;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // Every exception thrown by a cell's bind is caught and logged, so one bad item does not
        // stop the list from drawing; that row keeps whatever it showed before.
        try {
            holder.bind(items.get(position));
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or a null type throws NullPointerException here; it is logged and the row
        // becomes PADDING, which createHolder turns into a PaddingHeaderViewHolder through its
        // default branch.
        try {
            return items.get(position).getType().ordinal();
        } catch (NullPointerException e) {
            Analytics.logException(e);
            return ViewType.PADDING.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared base for the explore cells: it inflates cell_explore and looks up the title, image
     * and follow toggle once, so subclasses only fill them in.
     */
    private abstract class CellViewHolder<T> extends BaseViewHolder<T> {
        final TextView titleView;
        final ImageView imageView;
        final ToggleButton followButton;

        public CellViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_explore, parent, false));
            titleView = (TextView) itemView.findViewById(R.id.textView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            followButton = (ToggleButton) itemView.findViewById(R.id.tagFollowButton);
        }

        public void bind(String title, String imageUrl) {
            // capitalize only upper-cases the first character, so "shoes" becomes "Shoes" and the
            // rest of the title is left as it is.
            titleView.setText(org.apache.commons.lang.StringUtils.capitalize(title));
            // Ion loads the image into the view and crops it to a circle through CircleTransform.
            Ion.with(imageView).transform(new CircleTransform()).load(imageUrl);
        }
    }

    private class CategoryViewHolder extends CellViewHolder<CategoryInfoVM> {
        private final ItemActionListener listener;

        public CategoryViewHolder(ViewGroup parent, ItemActionListener listener) {
            super(parent);
            this.listener = listener;
            // INVISIBLE hides the follow toggle for categories but keeps its space, so category
            // and feature rows line up.
            followButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void bind(final CategoryInfoVM vm) {
            bind(vm.getValue().getName(), vm.getValue().getImageUrl());
            // The click listener is replaced on every bind, so a recycled row reports the category
            // it shows now and not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCategoryClick(vm.getValue(), imageView);
                }
            });
        }
    }

    private class FeatureItemViewHolder extends CellViewHolder<FeatureItemVM> {
        private final ItemActionListener listener;
        // Set while binding so that programmatic check changes are not reported
        private boolean ignoreCheckChange;
        /**
         * The current feature is kept in a field because the check listener is registered once in
         * the constructor; each bind swaps this value, so toggles report the feature the row shows
         * now.
         */
        private FeatureItem feature;

        public FeatureItemViewHolder(ViewGroup parent, final ItemActionListener itemListener) {
            super(parent);
            this.listener = itemListener;
            // Registered once per holder, not per bind; setChecked during bind would trigger it
            // too, which is why the flag is checked before reporting.
            followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChange) {
                        itemListener.onFeatureChecked(isChecked, feature);
                    }
                }
            });
        }

        @Override
        public void bind(final FeatureItemVM vm) {
            // The flag must be raised before setChecked and lowered after it; otherwise binding a
            // recycled row would report a follow change the user never made.
            ignoreCheckChange = true;
            feature = vm.getValue();
            bind(feature.getName(), feature.getImageUrl());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFeatureClick(feature, imageView);
                }
            });
            // The follow state is read only for TagInfo2 and User; any other feature type leaves
            // the toggle as the previous bind set it.
            if (feature instanceof TagInfo2) {
                followButton.setChecked(((TagInfo2) feature).getActions().getFollow().isDone());
            } else if (feature instanceof User) {
                followButton.setChecked(((User) feature).getActions().getFollow().isDone());
            }
            ignoreCheckChange = false;
        }
    }

    /**
     * One listener serves all the explore cells and the load-more row, since it also extends
     * OnLoadMoreListener.
     */
    public interface ItemActionListener extends LoadMoreViewHolder.OnLoadMoreListener {
        void onFeatureClick(FeatureItem value, ImageView imageView);

        void onLookClick(Look2 look, ImageView imageView);

        void onCategoryClick(TagCategory value, ImageView imageView);

        void onFeatureChecked(boolean checked, FeatureItem item);
    }
}
