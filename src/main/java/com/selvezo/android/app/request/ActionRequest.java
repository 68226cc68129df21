/*
 * Sends a POST to a caller-supplied action URL, with the app token and API subversion as query
 * parameters, and reads the reply into an ActionResponse. A client-error reply is logged and gives
 * a null result. getCacheKey gives callers an Integer key built from the URL and an optional
 * offset.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.response.ActionResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ActionRequest extends BaseRequest<ActionResponse> {

    private static final String TAG = "ACTION_REQUEST";
    private final String url;
    private final String app_token;

    public ActionRequest(String url, String app_token) {
        super(ActionResponse.class);
        this.url = url;
        this.app_token = app_token;
    }

    @Override
    public ActionResponse loadDataFromNetwork() {
        HttpEntity<?> http = getHttpEntity();
        String urlWithParams = url + "?apptoken=" + app_token + "&v=" + API_SUBVERSION;
        RestTemplate template = getRestTemplate();
        ActionResponse actionResponse = null;
        try {
            Analytics.logDebug(TAG, url);
            // Only HttpClientErrorException (4xx replies) is caught below, so server errors and
            // I/O failures still propagate out of loadDataFromNetwork.
            ResponseEntity<ActionResponse> response = template.exchange(urlWithParams, HttpMethod.POST, http, ActionResponse.class);
            actionResponse = response.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
        }
        return actionResponse;
    }

    public static Integer getCacheKey(String actionUrl, Offset offset) {
        // The int addition wraps on overflow, which does not matter for a hash-style key. A null
        // offset leaves the key depending on the URL alone. A non-null offset must have a non-null
        // min date, or hashCode throws.
        int start = 6667676 + actionUrl.hashCode();
        if(offset!=null) {
            start +=offset.getMin_date().hashCode();}
        return start;
    }
}
