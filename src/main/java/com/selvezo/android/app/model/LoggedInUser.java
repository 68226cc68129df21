package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user part of a sign-in or sign-up answer: the name and the picture the session starts with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoggedInUser {

    private String username;
    private String picture_url;

    public LoggedInUser() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }
}
