package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.ChangePasswordResult;

/**
 * Result of a password change; a rejected password comes back as error code -1 (old) or -2 (new).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangePasswordResponse extends BaseResponse<ChangePasswordResult> {
}
