package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.EditProfileResult;

/**
 * The user and account as stored after a profile update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditProfileResponse extends BaseResponse<EditProfileResult> {
}
