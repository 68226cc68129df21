package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.PopularSearchTerms;

/**
 * Popular search terms.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchPopularResponse extends BaseResponse<PopularSearchTerms> {
}
