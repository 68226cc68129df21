package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Quick search suggestions for a term: matching tags, users and brands. Users and brands are read
 * by their objectType ("USER" or "USER_BRAND").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MixedSearchResults {

    private String term;
    private List<TagInfo2> tags;
    private List<User> users;
    private List<User> brands;

    public MixedSearchResults() {
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public List<TagInfo2> getTags() {
        return tags;
    }

    public void setTags(List<TagInfo2> tags) {
        this.tags = tags;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<User> getBrands() {
        return brands;
    }

    public void setBrands(List<User> brands) {
        this.brands = brands;
    }
}
