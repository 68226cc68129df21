/*
 * Searches users through /search/full/user and reads the results into a UserSearchResponse.
 */
package com.selvezo.android.app.request.search;

import com.selvezo.android.app.response.search.UserSearchResponse;

public class UserSearchRequest extends BaseSearchRequest<UserSearchResponse> {
    public final static String TYPE = "user";

    public  UserSearchRequest() {
        super(UserSearchResponse.class);
    }

    @Override
    public String getType() {
        return TYPE;
    }


}
