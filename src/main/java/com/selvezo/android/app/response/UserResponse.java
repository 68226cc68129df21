package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.UserContent;

/**
 * A user with one page of one of their feeds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse extends BaseFeedResponse<UserContent> {
}
