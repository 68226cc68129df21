/*
 * Runs a GET search for a term against /search/full and maps the body to a MixedSearchResponse. An
 * HttpClientErrorException is logged and turns into a null result, while any other exception
 * reaches the caller. getCacheKey gives callers a string key for each term.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.MixedSearchResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class MixedSearchRequest extends BaseRequest<MixedSearchResponse> {
	private static final String TAG="MIXED_SEARCH_REQUEST";
	private final String searchTerm;
	private final String appToken;

	public MixedSearchRequest(String searchTerm,String appToken) {
		super(MixedSearchResponse.class);
		this.searchTerm=searchTerm;
		this.appToken=appToken;
	}
	@Override
	public MixedSearchResponse loadDataFromNetwork() throws UnsupportedEncodingException {
		HttpEntity<?>  requestEntity = getHttpEntity();

		RestTemplate restTemplate=getRestTemplate();
		MixedSearchResponse response=null;
		try {
		// URLEncoder applies form encoding to the term, so "red shoes" becomes "red+shoes". The
		// app token is appended as is and must already be legal in a URI, or URI.create throws
		// IllegalArgumentException.
		URI uri=URI.create(getBaseUrl()+"/search/full?apptoken="+appToken+"&v=12&term="+URLEncoder.encode(searchTerm,"UTF-8"));
		// the query holds the app token, so only the path is logged
		Analytics.logDebug(TAG, uri.getPath());
		response=restTemplate.exchange(uri, HttpMethod.GET, requestEntity, MixedSearchResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
		
	}
    public static String getCacheKey(String searchTerm){
    	return "MIXED_SEARCH_FOR_"+searchTerm;
    }
}
