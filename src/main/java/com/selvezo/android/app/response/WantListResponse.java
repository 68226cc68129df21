package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.WantListResult;

/**
 * One page of the wants behind a want action.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WantListResponse extends BaseResponse<WantListResult> {
}
