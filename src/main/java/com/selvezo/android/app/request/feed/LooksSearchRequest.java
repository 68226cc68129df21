/*
 * Runs a term search against /search/look, reusing the feed query from BaseFeedRequest and adding
 * the URL-encoded term at the end.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.response.LooksSearchResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LooksSearchRequest extends BaseFeedRequest<LooksSearchResponse> {
    private final static String TAG = "LOOK_SERCH_REQUEST";
    private final String searchTerm;
    private final String appToken;

    public LooksSearchRequest(String term, Offset offset, String app_token) {
        super(LooksSearchResponse.class, offset, app_token);
        this.searchTerm = term;
        this.appToken = app_token;
    }

    /**
     * The key depends only on the term, so searches for one term at different offsets or tokens
     * share a cache entry.
     */
    public static String getCacheKey(String searchTerm) {
        return "SEARCH_LOOKS" + searchTerm;
    }

    @Override
    protected String getUrl() {
        return getBaseUrl() + "/search/look";
    }

    /**
     * UTF-8 encoding keeps spaces and symbols in the term from breaking the query. The term must
     * be non-null, since URLEncoder.encode is applied to it.
     */
    @Override
    protected String getUrlWithParameters() {
        String result = "";
        try {
            result = super.getUrlWithParameters() + "&term=" + URLEncoder.encode(searchTerm, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be available
        }
        return result;
    }
}
