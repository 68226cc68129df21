package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.FeedContainer;

/**
 * Response of a paged feed: the payload is a FeedContainer whose feed holds one page of items and
 * the Offset to send for the next page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseFeedResponse<V extends FeedContainer> extends BaseResponse<V> {
}
