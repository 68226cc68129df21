package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A picture from the user's Tumblr, offered for import: the URL of the original and of the
 * 250-pixel-wide rendition (JSON "250w") used as the preview.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TumblrPost {

    private String original;
    private String _250w;

    public TumblrPost() {
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String get250w() {
        return _250w;
    }

    public void set250w(String _250w) {
        this._250w = _250w;
    }
}
