package com.selvezo.android.app.fragment.feed;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.adapter.FeedAdapter;
import com.selvezo.android.app.adapter.viewmodel.TagHeaderVM;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.Tag;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.request.feed.TagRequest;
import com.selvezo.android.app.response.TagResponse;
import com.selvezo.android.app.view.TagHeaderViewHolder;

import java.util.ArrayList;

/**
 * The feed of one tag, hosted by TagActivity: a tag header (picture, name, followers button)
 * above the looks of the tag. The tag feed is paged by page number rather than by offset: loadPage
 * restarts at page 1 and loadNextPage moves to the next page.
 */
public class TagFeedFragment extends BaseFeedFragment<Tag, TagResponse>
        implements TagHeaderViewHolder.TagFollowListener {

    private TagInfo2 tag;
    /**
     * Image cache key of the tag picture that TagActivity's transition came from; the header
     * shows that bitmap at once. Null when the activity was opened without a picture.
     */
    private String bitmapKey;
    private int page = 1;

    public static TagFeedFragment newInstance(TagInfo2 tag, String bitmapKey) {
        TagFeedFragment fragment = new TagFeedFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_TAG", tag);
        args.putString("EXTRA_BITMAP_KEY", bitmapKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the header models from the tag.
        tag = getArguments().getParcelable("EXTRA_TAG");
        bitmapKey = getArguments().getString("EXTRA_BITMAP_KEY");
        super.onCreate(savedInstanceState);
        Bundle bundle = BundleCache.getInstance().getBundleIfProvided("TAG_FEED_FRAGMENT" + bundleKey, savedInstanceState);
        if (bundle != null) {
            page = bundle.getInt("EXTRA_PAGE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // TagActivity postpones its enter transition on a fresh start; it is released once the
        // list is about to draw its header.
        if (savedInstanceState == null) {
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    ActivityCompat.startPostponedEnterTransition(getActivity());
                    return true;
                }
            });
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_PAGE", page);
        BundleCache.getInstance().putBundle("TAG_FEED_FRAGMENT" + bundleKey, bundle);
    }

    @Override
    public void loadPage(String sessionKey, boolean fromCache) {
        page = 1;
        super.loadPage(sessionKey, fromCache);
    }

    @Override
    protected void loadNextPage(String sessionKey) {
        // The request is built for the next page; page itself advances once that page has loaded.
        page++;
        super.loadNextPage(sessionKey);
        page--;
    }

    @Override
    protected void showNextPage(Tag response) {
        page++;
        super.showNextPage(response);
    }

    /**
     * The first page also carries the tag's current details (such as its follower count), which
     * the header then shows instead of those the screen was opened with.
     */
    @Override
    protected void showFirstPage(Tag response) {
        super.showFirstPage(response);
        if (response.getTag() != null) {
            updateTagHeader(response.getTag());
        }
    }

    private void updateTagHeader(TagInfo2 details) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof TagHeaderVM) {
                TagHeaderVM header = new TagHeaderVM(details);
                int headerIndex = headerItems.indexOf(item);
                if (headerIndex >= 0) {
                    headerItems.set(headerIndex, header);
                }
                items.set(i, header);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    protected BaseFeedRequest<TagResponse> buildRequest(Offset offset, String sessionKey) {
        return new TagRequest(tag, page, sessionKey);
    }

    @Override
    protected int getCacheKey(Offset offset, String sessionKey) {
        return TagRequest.getCacheKey(tag, page);
    }

    @Override
    protected Class<TagResponse> getResponseClass() {
        return TagResponse.class;
    }

    @Override
    public CharSequence getEmptyMessage() {
        return getString(R.string.no_looks_for_tag, tag.getName());
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedAdapter(items, this, this, this, bitmapKey);
    }

    /**
     * The tag header follows the padding header and stays at the top of the list on refreshes.
     */
    @Override
    protected void addPaddingHeader(ArrayList viewModels) {
        super.addPaddingHeader(viewModels);
        viewModels.add(new TagHeaderVM(tag));
    }

    /**
     * The followers button of the header lists the people who follow the tag.
     */
    @Override
    public void onFollowClick(TagInfo2 tag, View view) {
        ListUsersActivity.startTagFollowers(getActivity(), tag);
    }
}
