/*
 * Adds one TagInfo2 describing the tag to what FeedContainer holds. Unknown JSON properties are
 * ignored when reading it.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag extends FeedContainer {

    private TagInfo2 tag;

    public Tag() {
    }

    public TagInfo2 getTag() {
        return this.tag;
    }

    public void setTag(TagInfo2 tag) {
        this.tag = tag;
    }
}
