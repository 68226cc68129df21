package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.CommentsResult;

/**
 * The replies to a tip.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentsResponse extends BaseResponse<CommentsResult> {
}
