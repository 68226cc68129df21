/*
 * Runs a full search of one kind; subclasses pick the kind through getType and the response class
 * through the constructor. init must be called before loadDataFromNetwork, because the term and
 * token are set only there. The request goes to /search/full/{type} with the token, v=12 and the
 * UTF-8 encoded term, and a client error yields null.
 */
package com.selvezo.android.app.request.search;

import com.selvezo.android.app.model.SearchResult;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public abstract class BaseSearchRequest<U extends BaseResponse<? extends SearchResult>> extends BaseRequest<U> {
    protected String term;
    protected String app_token;
    private final static String TAG = "BASE_SEARCH_REQUEST";
    private final Class<U> clazz;

    /**
     * Both fields stay null until this is called, and a null term makes URLEncoder.encode throw
     * during loading.
     */
    public void init(String term, String app_token) {
        this.term = term;
        this.app_token = app_token;
    }

    BaseSearchRequest(Class<U> clazz) {
        super(clazz);
        this.clazz = clazz;
    }

    @Override
    public U loadDataFromNetwork() throws UnsupportedEncodingException {
        HttpEntity<?> httpEntity = getHttpEntity();
        RestTemplate restTemplate = getRestTemplate();
        U response;
        try {
            URI uri = URI.create(getBaseUrl() + "/search/full/" + getType() + "?apptoken=" + app_token + "&v=12&term=" +URLEncoder.encode(term, "UTF-8") );
            // the app token is masked before logging
            Analytics.logDebug(TAG, uri.toString().replaceAll("apptoken=[^&]*", "apptoken=***"));
            org.springframework.http.ResponseEntity<U> responseEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, clazz);
            // Logs the whole response entity, including status and headers, after the request URI.
            Analytics.logDebug(TAG, responseEntity.toString());
            response = responseEntity.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            response = null;
        }
        return response;
    }

    protected abstract String getType();

    /**
     * The key joins token and term with no separator and leaves out the search type, so brand, tag
     * and user searches for one term share a key.
     */
    public static String getCacheKey(String app_token, String term) {
        return app_token + term;
    }

}
