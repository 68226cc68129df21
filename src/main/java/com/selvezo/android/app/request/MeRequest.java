/*
 * Loads the signed-in user's own data with a GET to the me endpoint, passing the app token and API
 * subversion. Every exception from the exchange, not only 4xx replies, is logged and turned into a
 * null result, so callers must treat null as any kind of failure.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.MeResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class MeRequest extends BaseRequest<MeResponse> {

    private static final String TAG = "ME_REQUEST";
    private final String appToken;

    public MeRequest(String appToken) {
        super(MeResponse.class);
        this.appToken = appToken;
    }

    @Override
    public MeResponse loadDataFromNetwork() {
        // Header-only entity from BaseRequest: it has no body and carries only the user agent.
        HttpEntity<?> http = getHttpEntity();
        String urlWithParams = getBaseUrl() + "/me?apptoken=" + appToken + "&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        MeResponse meResponse = null;
        try {
            ResponseEntity<MeResponse> response = template.exchange(urlWithParams, HttpMethod.GET, http, MeResponse.class);
            meResponse = response.getBody();
        } catch (Exception e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }
        return meResponse;
    }
}
