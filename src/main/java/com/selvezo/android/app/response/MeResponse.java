package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Me;

/**
 * The signed-in user and account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeResponse extends BaseResponse<Me> {
}
