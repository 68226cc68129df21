package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ScrapeUrlResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.a.c.b_2;
import org.a.c.f;
import org.a.e.a.k;

/**
 * Asks the server to scrape product details from a URL given as the term.
 */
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
		b_2<?>  requestEntity = getHttpEntity();
		k restTemplate=getRestTemplate();
		ScrapeUrlResponse response=null;
		try {			
		// The term is URL-encoded because it is itself a URL with its own query characters.
		response=restTemplate.a(URI.create(getBASE_URL()+"/tip/post/scrapeurl?apptoken="+appToken+"&v=12&url="+URLEncoder.encode(term,"UTF-8")), f.GET, requestEntity, ScrapeUrlResponse.class).b();
		} catch (org.a.e.a.b_2 e) {
			Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
		}
		return response;
		
	}
    /**
     * Keys are hash codes, so different URLs may collide; a null term throws.
     */
    public static Integer getCacheKey(String searchTem){
    	return searchTem.hashCode();
    }
}
