/*
 * Holds the JSON reply to a picture upload: the id and URL of a temporary file, and a list of
 * similar look URLs, all filled and read through plain accessors.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Jackson skips fields of the reply that have no matching member here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PictureUpload {

    // Members
    private List<String> similar_look_url;
    private String temporary_file_url;
    private String temporary_file_id;

    public List<String> getSimilar_look_url() {
        return similar_look_url;
    }

    public void setSimilar_look_url(List<String> similar_look_url) {
        this.similar_look_url = similar_look_url;
    }

    public String getTemporary_file_url() {
        return temporary_file_url;
    }

    public void setTemporary_file_url(String temporary_file_url) {
        this.temporary_file_url = temporary_file_url;
    }

    public String getTemporary_file_id() {
        return temporary_file_id;
    }

    public void setTemporary_file_id(String temporary_file_id) {
        this.temporary_file_id = temporary_file_id;
    }
}
