package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Look2;

/**
 * The look created from an uploaded picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateLookResponse extends BaseResponse<Look2> {
}
