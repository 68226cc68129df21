package com.selvezo.android.app.model;

/**
 * A named web page offered in the link search browser; saved ones are kept in the preferences.
 */
public class Bookmark {

    private final String name;
    private final String url;

    public Bookmark(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
