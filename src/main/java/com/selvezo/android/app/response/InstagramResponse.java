package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.InstagramImport;

/**
 * One page of the user's Instagram posts, with the URL of the next page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramResponse extends BaseResponse<InstagramImport> {
}
