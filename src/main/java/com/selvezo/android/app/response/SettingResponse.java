package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a settings update; the client reads nothing from its payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingResponse extends BaseResponse<Object> {
}
