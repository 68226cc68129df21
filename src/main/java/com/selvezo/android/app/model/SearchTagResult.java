package com.selvezo.android.app.model;

/**
 * Represents the result of a {@link Tag} search.
 *
 */
public class SearchTagResult extends SearchResult<TagInfo2> {
}
