/*
 * Holds a single look_id read from JSON. Unknown properties are ignored, so any other field in the
 * input is dropped.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportResult {

    private String look_id;

    public ReportResult() {
    }

    public String getLook_id() {
        return look_id;
    }

    public void setLook_id(String look_id) {
        this.look_id = look_id;
    }
}
