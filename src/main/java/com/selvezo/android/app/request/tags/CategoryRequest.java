/*
 * Requests one page of a tag category, optionally sorted, by handing BaseTagListRequest the
 * category URL with an order parameter.
 */
package com.selvezo.android.app.request.tags;

import com.selvezo.android.app.model.TagCategory;

public class CategoryRequest extends BaseTagListRequest {
    public final static String TAG = "CATEGORY_REQUEST";
    private final String sort;
    private final TagCategory categoryInfo;

    public CategoryRequest(final TagCategory categoryInfo, int page, final String app_token, String sort) {
        super(page, app_token);
        this.categoryInfo = categoryInfo;
        this.sort = sort;
    }

    /**
     * Adding ?order= here makes the base class join the token with '&'. The category URL itself is
     * expected to have no query string.
     */
    public String getUrl() {
        String result = categoryInfo.getUrl();
        if(null != sort) {
            result += "?order=" + sort;
        }
        return  result;
    }
}
