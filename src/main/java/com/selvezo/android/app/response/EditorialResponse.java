package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.EditorialContent;

/**
 * One page of editorial sections.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditorialResponse extends BaseResponse<EditorialContent> {
}
