/*
 * Fetches a paged feed with a GET request and returns the parsed body, or null when the server
 * answers with a client error. Subclasses supply only the endpoint through getUrl.
 * getUrlWithParameters adds the app token, the fixed v=12 and, when an offset is set, its paging
 * fields. loadDataFromNetwork then sends that URL using the entity and template from BaseRequest.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.BaseFeedResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public abstract class BaseFeedRequest<V extends BaseFeedResponse> extends BaseRequest<V> {
    private final Class<V> responseClass;
    private final static String TAG = "BASE_FEED_REQUEST";
    private Offset offset;
    private String app_token;

    /**
     * Package-private, so only feed requests in this package can pass an offset and token; the
     * protected constructor below leaves both fields null.
     */
    BaseFeedRequest(final Class<V> clazz, final Offset offset, final String app_token) {
        super(clazz);
        this.responseClass = clazz;
        this.offset = offset;
        this.app_token = app_token;
    }

    protected BaseFeedRequest(Class<V> clazz) {
        super(clazz);
        this.responseClass = clazz;
    }

    @Override
    public V loadDataFromNetwork() {
        final HttpEntity<?> httpEntity = getHttpEntity();
        String url = getUrlWithParameters();
        final RestTemplate restTemplate = getRestTemplate();
        V response;
        try {
            // the app token is masked before logging
            Analytics.logDebug(TAG, url.replaceAll("apptoken=[^&]*", "apptoken=***"));
            // responseClass tells exchange which type to convert the response body into.
            response = restTemplate.exchange(URI.create(url), HttpMethod.GET, httpEntity, responseClass).getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            response = null;
        }
        return response;
    }


    /**
     * Values are joined without URL encoding. With min_date x, exclude ids a and b and offset 20,
     * the result is
     * getUrl()?apptoken=T&v=12&offset[min_date]=x&offset[exclude_id][]=a&offset[exclude_id][]=b&offset[offset]=20.
     */
    protected String getUrlWithParameters() {
        String url = getUrl() + "?apptoken=" + app_token + "&v=12";

        if (null != offset) {
            if (null != offset.getMin_date() && !offset.getMin_date().isEmpty()) {
                url += "&offset[min_date]=" + offset.getMin_date();
            }
            // Once an offset is set, getExclude_ids must return a list rather than null for this
            // loop to run.
            for (String exclude_id : offset.getExclude_ids()) {
                url += "&offset[exclude_id][]=" + exclude_id;
            }
            url += "&offset[offset]=" + offset.getOffset();
        }
        return url;
    }


    protected abstract String getUrl();

}
