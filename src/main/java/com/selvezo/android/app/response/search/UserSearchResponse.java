/*
 * Binds BaseResponse to SearchUserResult, giving user search requests a concrete response type.
 */
package com.selvezo.android.app.response.search;

import com.selvezo.android.app.model.SearchUserResult;
import com.selvezo.android.app.response.BaseResponse;

public class UserSearchResponse extends BaseResponse<SearchUserResult> {

}
