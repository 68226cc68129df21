package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.ExploreResult;

/**
 * Top categories and inspirations of the explore screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExploreResponse extends BaseResponse<ExploreResult> {
}
