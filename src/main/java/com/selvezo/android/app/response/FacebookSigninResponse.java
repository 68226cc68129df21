package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.FacebookSignin;

/**
 * Application token and user after a Facebook sign-in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookSigninResponse extends BaseResponse<FacebookSignin> {
}
