/*
 * Loads one page of the editorial feed with a GET carrying the app token, API subversion and page
 * number. A 4xx reply is logged and returns null. makeCacheKey builds a matching string key for
 * each token and page.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.EditorialResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class EditorialRequest extends BaseRequest<EditorialResponse> {

    private static final String TAG = "EXPLORE_REQUEST";
    private final String appToken;
    private final int page;

    public EditorialRequest(String appToken, int page) {
        super(EditorialResponse.class);
        this.appToken = appToken;
        this.page = page;
    }

    @Override
    public EditorialResponse loadDataFromNetwork() {
        // Uses BASE_URL directly, so an override of getBaseUrl has no effect on this request.
        String urlWithParams = BASE_URL + "/editorial?apptoken=" + appToken + "&v=" + API_SUBVERSION + "&page=" + page;
        HttpEntity<?> http = getHttpEntity();
        RestTemplate template = getRestTemplate();
        EditorialResponse exploreResponse = null;
        try {
            Analytics.logDebug(TAG, BASE_URL + "/editorial");
            // Passing a URI instead of a String makes RestTemplate send the URL exactly as built,
            // without treating it as a template to expand and encode.
            ResponseEntity<EditorialResponse> response = template.exchange(URI.create(urlWithParams), HttpMethod.GET, http, EditorialResponse.class);
            exploreResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);

        }
        return exploreResponse;
    }

    public static String makeCacheKey(String appToken, int page) {
        // The key joins its parts without separators. For token abc and page 2 it is BASE_URL
        // followed by editorialabc12page2, so each page has its own cache entry.
        return BASE_URL + "editorial" + appToken + API_SUBVERSION + "page" + page;
    }
}
