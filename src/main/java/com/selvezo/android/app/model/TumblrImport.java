/*
 * Holds one page of imported Tumblr posts as bound by Jackson: the total count, this page's posts
 * and the URL of the next page, with unknown JSON properties ignored.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TumblrImport {
    private int total_count;
    private List<TumblrPost> post_list;
    private String next_page_url;

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public List<TumblrPost> getPost_list() {
        return post_list;
    }

    public void setPost_list(List<TumblrPost> post_list) {
        this.post_list = post_list;
    }

    public String getNext_page_url() {
        return next_page_url;
    }

    public void setNext_page_url(String next_page_url) {
        this.next_page_url = next_page_url;
    }
}
