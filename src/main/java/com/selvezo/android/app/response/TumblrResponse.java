package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.TumblrImport;

/**
 * One page of the user's Tumblr posts, with the URL of the next page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TumblrResponse extends BaseResponse<TumblrImport> {
}
