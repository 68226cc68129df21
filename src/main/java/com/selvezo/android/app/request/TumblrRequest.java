package com.selvezo.android.app.request;

import com.selvezo.android.app.response.TumblrResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Loads tumblr media, either the first page or the page at a "next" URL from an earlier response.
 */
public class TumblrRequest extends BaseRequest<TumblrResponse> {
    private static final String TAG = "TUMBLR_REQUEST";
    private String url;
    private String app_token;

    /**
     * @param next      url from tumblr. Optional: null for the first call
     * @param app_token the user's token
     */
    public TumblrRequest(String next, String app_token) {
        super(TumblrResponse.class);
        this.url = next;
        this.app_token = app_token;
    }

    @Override
    public TumblrResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        // The first-call URL is built lazily and stored back into the field, so later calls on the
        // same instance reuse it.
        if (this.url == null) this.url = getBaseUrl() + "/me/media/tumblr?apptoken=" + app_token + "&v=12";
        RestTemplate restTemplate = getRestTemplate();
        TumblrResponse receivedData = null;
        try {
            ResponseEntity<TumblrResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, TumblrResponse.class);
            receivedData = responseEntity.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            receivedData = null;
        }
        return receivedData;

    }

    /**
     * A null "next" maps to one constant key for the first page, independent of the token.
     */
    public static Integer getCacheKey(String tumblrNext) {
        if (tumblrNext != null)
            return tumblrNext.hashCode();
        return "/me/media/tumblr?apptoken=    ".hashCode();
    }

}
