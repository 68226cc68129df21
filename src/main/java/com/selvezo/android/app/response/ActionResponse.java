package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.ActionResult;

/**
 * Result of an action URL (like, follow, want, wish, email validation): the affected ids and any achievements earned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionResponse extends BaseResponse<ActionResult> {
}
