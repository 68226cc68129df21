package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Look2;

/**
 * The look split off by an unmerge.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnMergeResponse extends BaseResponse<Look2> {
}
