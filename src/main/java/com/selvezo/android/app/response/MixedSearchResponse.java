package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.MixedSearchResults;

/**
 * Quick search suggestions: tags, users and brands for a term.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MixedSearchResponse extends BaseResponse<MixedSearchResults> {
}
