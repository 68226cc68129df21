/*
 * Fetches the comments of a tip with a GET to the URL of the tip's reply action, adding the app
 * token and API subversion. Any exception from the exchange is logged with that URL and turns into
 * a null result. getCacheKey uses the same reply URL as its key.
 */
package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.response.CommentsResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CommentsRequest extends BaseRequest<CommentsResponse> {

    private static final String TAG = "COMMENTS_REQUEST";
    private final Tip2 tip;
    private final String appToken;

    public CommentsRequest(Tip2 tip, String app_token) {
        super(CommentsResponse.class);
        this.tip = tip;
        appToken = app_token;
    }

    @Override
    public CommentsResponse loadDataFromNetwork() {
        // Built outside the try, so a tip without actions or a reply action throws here instead of
        // returning null.
        String urlWithParams = tip.getActions().getReply().getUrl() + "?apptoken=" + appToken + "&v=" + API_SUBVERSION;
        HttpEntity<?> http = getHttpEntity();
        RestTemplate template = getRestTemplate();
        CommentsResponse response = null;
        try {
            ResponseEntity<CommentsResponse> realResp = template.exchange(urlWithParams, HttpMethod.GET, http, CommentsResponse.class);
            response = realResp.getBody();

        } catch (Exception e) {
            // Every exception type ends up here, including server errors and parse failures, so
            // callers see only a null body.
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            Analytics.logDebug(TAG, tip.getActions().getReply().getUrl());
        }

        return response;
    }

    public static Object getCacheKey(Tip2 tip1) {
        // The raw reply URL is the key, so the same tip always maps to the same cache entry.
        return tip1.getActions().getReply().getUrl();
    }
}
