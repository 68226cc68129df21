package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The search terms most used right now, offered before the user types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PopularSearchTerms {

    private List<String> list;

    public PopularSearchTerms() {
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
