package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Category;

/**
 * One page of the tags of a category or of a followed-tags list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryResponse extends BaseResponse<Category> {
}
