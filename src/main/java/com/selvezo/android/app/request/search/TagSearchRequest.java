/*
 * Searches tags through /search/full/tag and reads the results into a TagSearchResponse.
 */
package com.selvezo.android.app.request.search;

import com.selvezo.android.app.response.search.TagSearchResponse;

public class TagSearchRequest extends BaseSearchRequest<TagSearchResponse> {
    public final static String TYPE = "tag";

    public  TagSearchRequest() {
        super(TagSearchResponse.class);
    }

    @Override
    public String getType() {
        return TYPE;
    }


}
