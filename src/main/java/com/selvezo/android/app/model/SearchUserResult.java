package com.selvezo.android.app.model;

/**
 * Represents result of a {@link User} search.
 */
public class SearchUserResult extends SearchResult<User> {
}
