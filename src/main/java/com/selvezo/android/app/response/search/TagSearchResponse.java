/*
 * Binds BaseResponse to SearchTagResult, giving tag search requests a concrete response type.
 */
package com.selvezo.android.app.response.search;

import com.selvezo.android.app.model.SearchTagResult;
import com.selvezo.android.app.response.BaseResponse;

public class TagSearchResponse extends BaseResponse<SearchTagResult> {

}
