package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a push registration; the client reads nothing from its payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterPushResponse extends BaseResponse<Object> {
}
