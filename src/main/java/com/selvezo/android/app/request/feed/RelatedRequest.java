/*
 * Loads related items from a full endpoint URL given by the caller, adding only the app token and
 * v=12, and returns null on a client error. The cache key is a look's related URL, so it matches
 * the request when the caller passes that same URL as the endpoint.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.RelatedResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class RelatedRequest extends BaseRequest<RelatedResponse> {
    private final static String TAG = "RELATED_REQUEST";
    private final String app_token;
    private final String endpoint;

    public RelatedRequest(String app_token, String endpoint) {
        super(RelatedResponse.class);
        this.app_token = app_token;
        this.endpoint = endpoint;
    }

    @Override
    public RelatedResponse loadDataFromNetwork() {
        HttpEntity<?> httpEntity = getHttpEntity();
        // The token is joined with '?', so the endpoint is expected to carry no query string of
        // its own.
        String url = endpoint + "?apptoken=" + app_token + "&v=12";
        RestTemplate restTemplate = getRestTemplate();
        RelatedResponse response;
        try {
            // the app token is masked before logging
            Analytics.logDebug(TAG, url.replaceAll("apptoken=[^&]*", "apptoken=***"));
            response = restTemplate.exchange(URI.create(url), HttpMethod.GET, httpEntity, RelatedResponse.class).getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            // Here the error log records the masked URL rather than the exception message, so a
            // failed call shows which endpoint was hit.
            Analytics.logDebugError(TAG, url.replaceAll("apptoken=[^&]*", "apptoken=***"), e);
            response = null;
        }
        return response;
    }

    /**
     * Keying on the related URL alone means looks with the same related URL share one cache entry,
     * whatever token is used.
     */
    public static String getCacheKey(Look2 look) {
        return look.getRelatedUrl();
    }
}
