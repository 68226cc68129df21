package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Signup;

/**
 * Application token and user after an email sign-up, sign-in or sign-up update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignupResponse extends BaseResponse<Signup> {
}
