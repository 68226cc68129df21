/*
 * Asks the server to scrape a web address with a GET to /tip/post/scrapeurl, passing the address
 * URL-encoded in the url parameter. It returns the ScrapeUrlResponse, or null on an
 * HttpClientErrorException.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ScrapeUrlResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class ScrapeUrlRequest extends BaseRequest<ScrapeUrlResponse> {
	private static final String TAG="SCRAPE_URL_REQUEST";
	private final String term;
	private final String appToken;

	public ScrapeUrlRequest(String term,String appToken) {
		super(ScrapeUrlResponse.class);
		this.term=term;
		this.appToken=appToken;
	}
	@Override
	public ScrapeUrlResponse loadDataFromNetwork() throws UnsupportedEncodingException {
		HttpEntity<?>  requestEntity = getHttpEntity();
		RestTemplate restTemplate=getRestTemplate();
		ScrapeUrlResponse response=null;
		try {			
		response=restTemplate.exchange(URI.create(getBaseUrl()+"/tip/post/scrapeurl?apptoken="+appToken+"&v=12&url="+URLEncoder.encode(term,"UTF-8")), HttpMethod.GET, requestEntity, ScrapeUrlResponse.class).getBody();
		} catch (org.springframework.web.client.HttpClientErrorException e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
		
	}
    /**
     * Keys are the term's hashCode, so distinct terms may collide, and a null term throws
     * NullPointerException.
     */
    public static Integer getCacheKey(String searchTerm){
    	return searchTerm.hashCode();
    }
}
