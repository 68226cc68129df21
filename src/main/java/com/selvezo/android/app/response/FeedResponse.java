package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.FeedContainer;

/**
 * One page of the home, trending or unanswered feed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedResponse extends BaseFeedResponse<FeedContainer> {
}
