package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Look2;

/**
 * A single look.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LookResponse extends BaseResponse<Look2> {
}
