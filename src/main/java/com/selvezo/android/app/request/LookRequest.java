/*
 * Loads a single look with its tags expanded, using a GET to the look's own URL plus the app token
 * and API subversion. A 4xx reply is logged with the look URL and yields null. getCacheKey keys on
 * the hash of a Look2's URL.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.response.LookResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LookRequest extends BaseRequest<LookResponse> {

    private static final String TAG = "LOOK_REQUEST";
    private final String url;
    private final String appToken;

    public LookRequest(String url, String appToken) {
        super(LookResponse.class);
        this.url = url;
        this.appToken = appToken;
    }

    @Override
    public LookResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        // Parameters are appended starting with ?, so the url passed in must not already carry a
        // query string.
        String urlWithParams = url + "?apptoken=" + appToken + "&expand[]=tags&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        LookResponse realResp = null;
        try {
            Analytics.logDebug(TAG, "url of look: " + url);
            ResponseEntity<LookResponse> response = template.exchange(urlWithParams, HttpMethod.GET, http, LookResponse.class);
            realResp = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            // Only the look URL is logged, not the exception message, so the query with the token
            // stays out of the log.
            Analytics.logDebugError(TAG, url, e);

        }

        return realResp;
    }

    public static String getCacheKey(Look2 look) {
        // The key is the decimal text of the URL's hash, so look.getUrl() must be non-null.
        return String.valueOf(look.getUrl().hashCode());
    }
}
