package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user and account as saved by the server after a profile edit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditProfileResult {

    private User user;
    private Account account;

    public EditProfileResult() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
