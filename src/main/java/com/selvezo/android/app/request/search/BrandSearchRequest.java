/*
 * Searches brands through /search/full/brand and reads the results into a UserSearchResponse.
 */
package com.selvezo.android.app.request.search;

import com.selvezo.android.app.response.search.UserSearchResponse;

public class BrandSearchRequest extends BaseSearchRequest<UserSearchResponse> {
    public final static String TYPE = "brand";

    public  BrandSearchRequest() {
        super(UserSearchResponse.class);
    }

    @Override
    public String getType() {
        return TYPE;
    }


}
