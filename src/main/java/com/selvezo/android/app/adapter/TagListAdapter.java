/*
 * Shows tags the user can follow, a load-more row and a header, marking each tag card as followed
 * when it is found in the followed-tags list. The view model's type ordinal picks the cell; any
 * type other than tag and load-more becomes the follow-tags header. Follow changes and load-more
 * requests go to one TagListListener.
 */
package com.selvezo.android.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel.ViewType;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.view.cell.BaseViewHolder;
import com.selvezo.android.app.view.cell.FeatureItemViewHolder;
import com.selvezo.android.app.view.cell.FollowTagsHeaderViewHolder;
import com.selvezo.android.app.view.cell.LoadMoreViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter {
    private final List<BaseViewModel> items;
    private final TagListListener listener;
    /**
     * Followed tags are stored as given, not copied, so the caller's later edits change the
     * followed marks on the next bind.
     */
    private final List<TagInfo2> tagInfos;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TagListAdapter(ArrayList<BaseViewModel> items, ArrayList<TagInfo2> followedTags, TagListListener listener) {
        this.items = items;
        this.tagInfos = followedTags;
        this.listener = listener;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder cell;
        ViewType type = ViewType.values()[viewType];
        switch (type) {
            case CARD_TAG:
                cell = FeatureItemViewHolder.create(parent, listener);
                break;
            case LOAD_MORE:
                cell = new LoadMoreViewHolder(parent, listener);
                break;
            // Every type besides CARD_TAG and LOAD_MORE, PADDING included, gets the follow-tags
            // header cell.
            default:
                cell = new FollowTagsHeaderViewHolder(parent);
        }
        return cell;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        BaseViewModel baseViewModel = items.get(position);
        // The followed mark is set before bind, for tag cards only; contains compares by equals,
        // so a tag counts as followed only if its equals matches an entry in the followed list.
        if (baseViewModel.getType() == ViewType.CARD_TAG) {
            ((FeatureItemViewHolder) holder).setFollowed(tagInfos.contains(baseViewModel.getValue()));
        }
        holder.bind(baseViewModel);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or null type throws NullPointerException here; nothing catches it.
        return items.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface TagListListener extends LoadMoreViewHolder.OnLoadMoreListener, FeatureItemViewHolder.FollowChangeListener {
    }
}
