package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of full-text search results, with the term the server searched for. Subclasses bind T
 * so Jackson knows the type of the list's elements.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResult<T> {

    private String term;
    private List<T> list;

    public SearchResult() {
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
