/*
 * Carries the result of a Facebook sign-in parsed from JSON: an application token, a status string
 * and the signed-in user, with unknown properties ignored.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookSignin {

    private String application_token;
    private String status;
    private LoggedInUser user;

    public String getApplication_token() {
        return application_token;
    }

    public LoggedInUser getUser() {
        return user;
    }

    public void setApplication_token(String application_token) {
        this.application_token = application_token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Named setCurrentUser, so by Jackson's default bean naming it defines a property called
     * currentUser rather than user.
     */
    public void setCurrentUser(LoggedInUser user) {
        this.user = user;
    }
}
