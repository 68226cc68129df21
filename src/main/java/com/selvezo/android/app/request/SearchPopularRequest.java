/*
 * Fetches popular searches with a GET to /search/popular. There is no try block, so every
 * exception, client errors included, reaches the caller.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.SearchPopularResponse;

import org.springframework.http.HttpMethod;

public class SearchPopularRequest extends BaseRequest<SearchPopularResponse> {
	private final String appToken;
	public SearchPopularRequest(String appToken) {
		super(SearchPopularResponse.class);
		this.appToken=appToken;
	}
	@Override
	public SearchPopularResponse loadDataFromNetwork() {
		String url=getBaseUrl()+"/search/popular?v=12"+"&apptoken="+appToken;
		return getRestTemplate().exchange(url, HttpMethod.GET,getHttpEntity(), SearchPopularResponse.class).getBody();
	}
	
	/**
	 * No separator is added, so "x" gives "search/popularx".
	 */
	public static String getCacheKey(String searchTerm){
		return "search/popular"+searchTerm;
	}
}
