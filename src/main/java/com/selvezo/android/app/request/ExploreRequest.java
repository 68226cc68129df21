/*
 * Loads the explore feed with a GET carrying the app token and API subversion. A 4xx reply is
 * logged and yields null, and makeCacheKey gives one string key per token.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.ExploreResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ExploreRequest extends BaseRequest<ExploreResponse> {

    private static final String TAG = "EXPLORE_REQUEST";
    private final String appToken;

    public ExploreRequest(String appToken) {
        super(ExploreResponse.class);
        this.appToken = appToken;
    }

    @Override
    public ExploreResponse loadDataFromNetwork() {
        // Built from BASE_URL rather than getBaseUrl, so an override of the base URL is ignored
        // here.
        String urlWithParams = BASE_URL + "/explore?apptoken=" + appToken + "&v=" + API_SUBVERSION;
        HttpEntity<?> http = getHttpEntity();
        RestTemplate template = getRestTemplate();
        ExploreResponse exploreResponse = null;
        try {
            Analytics.logDebug(TAG, BASE_URL + "/explore");
            // URI.create keeps RestTemplate from expanding or re-encoding the URL that was already
            // built.
            ResponseEntity<ExploreResponse> response = template.exchange(URI.create(urlWithParams), HttpMethod.GET, http, ExploreResponse.class);
            exploreResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);

        }
        return exploreResponse;
    }

    public static String makeCacheKey(String appToken) {
        // For token abc the key is BASE_URL followed by exploreabc12, so it changes with both the
        // token and the API subversion.
        return BASE_URL + "explore" + appToken + API_SUBVERSION;
    }
}
