/*
 * Jackson target for a page of Instagram posts: a total count, the posts and a next-page URL.
 * Getter and setter names keep the snake_case JSON keys, and unknown keys are skipped.
 */
package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramImport {
	
    /**
     * Stays 0 when the key is absent.
     */
    private int total_count;
    private List<InstagramPost> post_list;
    private String next_page_url;
    

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public List<InstagramPost> getPost_list() {
		return post_list;
	}

	public void setPost_list(List<InstagramPost> post_list) {
		this.post_list = post_list;
	}

	public String getNext_page_url() {
		return next_page_url;
	}

	public void setNext_page_url(String next_page_url) {
		this.next_page_url = next_page_url;
	}

	
	
	
}
