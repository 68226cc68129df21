/*
 * Tag search tab: TagSearchRequest results of TagInfo2 become TagInfoVM rows in a TagAdapter that
 * calls back into this fragment. The conversion skips and logs any element that is not a TagInfo2
 * instead of failing.
 */
package com.selvezo.android.app.fragment.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.selvezo.android.app.adapter.TagAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.TagInfoVM;
import com.selvezo.android.app.model.SearchTagResult;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.search.BaseSearchRequest;
import com.selvezo.android.app.request.search.TagSearchRequest;
import com.selvezo.android.app.response.search.TagSearchResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

public class TagSearchFragment extends BaseSearchFragment<TagInfo2, SearchTagResult, TagSearchResponse>
        implements TagAdapter.TagListener {

    @Override
    @SuppressWarnings("unchecked")
    protected List<BaseViewModel> toViewModels(List<TagInfo2> content) {
        // Delegates to convertToViewModels, which tolerates elements of other types.
        return convertToViewModels(content);
    }

    @Override
    protected String getCacheKey(String query) {
        // Key built by the request class's helper with the "tag" label.
        return TagSearchRequest.getCacheKey(query, "tag");
    }

    @Override
    public BaseSearchRequest<TagSearchResponse> createRequest() {
        return new TagSearchRequest();
    }


    @Override
    public RecyclerView.Adapter createAdapter(Context context, ArrayList<BaseViewModel> items) {
        return new TagAdapter(items, this);
    }


    protected ArrayList<BaseViewModel> convertToViewModels(List<TagInfo2> tagInfo2s) {
        ArrayList<BaseViewModel> tmpLists = new ArrayList<>();

        Analytics.logDebug("SEARCH_TAGS_FRGMNT", "size: " + tagInfo2s.size());

        // Looping over Object keeps the cast inside the try. A TagInfo2 loop variable would cast
        // in the loop header, where a wrong element would throw out of the method.
        for (Object object: tagInfo2s) {
            try {
                TagInfo2 tagInfo2 = (TagInfo2) object;
                tmpLists.add(new TagInfoVM(tagInfo2));
            } catch (ClassCastException e) {
                // Logs the list size rather than the element; the element is left out, so the
                // result can be shorter than the input.
                Analytics.logDebug("SEARCH_TAGS_FRGMNT", "unknow content: " + tagInfo2s.size());
            }

        }
        return  tmpLists;
    }

    @Override
    public Class<TagSearchResponse> getResponseClass() {
        return TagSearchResponse.class;
    }

}
