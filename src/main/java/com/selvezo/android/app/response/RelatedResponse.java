package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.RelatedListLook;

/**
 * Looks related to a look.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedResponse extends BaseResponse<RelatedListLook> {
}
