/*
 * Fetches a page of the user's Instagram media with a GET. The URL is either a paging URL supplied
 * by the caller or, when that is null, the first-page media endpoint built from the app token. A
 * 4xx reply is logged and yields null, and getCacheKey keys on the paging URL's hash.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.response.InstagramResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class InstagramRequest extends BaseRequest<InstagramResponse> {

    private static final String TAG = "INSTAGRAM_REQUEST";
    private String app_token;
    /**
     * Not final because loadDataFromNetwork fills it with the first-page URL when it starts out
     * null; later runs of the same request object then reuse that URL.
     */
    private String url;

    public InstagramRequest(String instagramUrl, String app_token) {
        super(InstagramResponse.class);
        url = instagramUrl;
        this.app_token = app_token;
    }

    @Override
    public InstagramResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        // without a paging url, start with the first page of the user's media
        if (url == null) {
            url = getBaseUrl() + "/me/media/instagram?apptoken=" + app_token + "&v=" + API_SUBVERSION;
        }
        RestTemplate template = getRestTemplate();
        InstagramResponse instagramResponse = null;
        try {
            // A caller-supplied paging URL is used exactly as given, with no token or version
            // added.
            ResponseEntity<InstagramResponse> response = template.exchange(url, HttpMethod.GET, http, InstagramResponse.class);
            instagramResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }
        return instagramResponse;
    }

    public static Integer getCacheKey(String instagramUrl) {
        // Without a paging URL the key is the hash of a fixed string, so every first-page load
        // shares one key whatever the token.
        return instagramUrl != null ? instagramUrl.hashCode() : "/me/media/instagram?apptoken=    ".hashCode();
    }
}
