package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Tag;

/**
 * One page of a tag's feed, with the tag's details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagResponse extends BaseFeedResponse<Tag> {
}
