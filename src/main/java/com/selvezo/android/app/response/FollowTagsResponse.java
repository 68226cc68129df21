package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Category;

/**
 * One page of tag suggestions offered at sign-up.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowTagsResponse extends BaseResponse<Category> {
}
