package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a sign-out (device unregistration); the client reads nothing from its payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignoutResponse extends BaseResponse<Object> {
}
