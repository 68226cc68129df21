package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A picture from the user's Instagram, offered for import: the URL of the original and of the
 * low-resolution rendition used as the preview.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramPost {

    private String original;
    private String low_resolution;

    public InstagramPost() {
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getLow_resolution() {
        return low_resolution;
    }

    public void setLow_resolution(String low_resolution) {
        this.low_resolution = low_resolution;
    }
}
