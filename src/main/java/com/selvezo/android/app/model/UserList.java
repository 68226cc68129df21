package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a list of users (followers, followings, wanters...). Each user is read by its
 * objectType.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserList {

    private List<User> list;

    public UserList() {
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
