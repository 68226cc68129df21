package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a password reset request; the client reads nothing from its payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetPasswordResponse extends BaseResponse<Object> {
}
