package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Tip2;

/**
 * The tip or reply just posted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostTipResponse extends BaseResponse<Tip2> {
}
