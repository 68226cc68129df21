package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One page of tips.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TipsResponse extends BaseResponse<TipsResult> {
}
