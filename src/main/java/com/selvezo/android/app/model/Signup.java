package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents a sign-up result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Signup {

    /**
     * A temporary token that is made to login.
     */
    private String application_token;

    /**
     * Contains user's data.
     */
    private LoggedInUser user;

    /**
     * Jackson maps this getter and setter pair to the snake_case JSON key application_token.
     */
    public String getApplication_token() {
        return application_token;
    }

    public void setApplication_token(String application_token) {
        this.application_token = application_token;
    }

    public LoggedInUser getUser() {
        return user;
    }

    public void setUser(LoggedInUser user) {
        this.user = user;
    }
}
