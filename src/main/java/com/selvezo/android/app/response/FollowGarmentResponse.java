package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.ActionResult;

/**
 * Result of the want action of a look's garments, the same payload as any action URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowGarmentResponse extends BaseResponse<ActionResult> {
}
