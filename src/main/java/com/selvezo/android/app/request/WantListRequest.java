package com.selvezo.android.app.request;

import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.response.WantListResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Loads one page of users behind a want action's URL.
 */
public class WantListRequest extends BaseRequest<WantListResponse> {

    private final Action want;
    private final int page;
    private final String appToken;
    private static final String TAG = "WANT_LSTP_REQUEST";

    public WantListRequest(Action want, int page, String appToken) {
        super(WantListResponse.class);
        this.want = want;
        this.page = page;
        this.appToken = appToken;
    }

    @Override
    public WantListResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        StringBuilder urlBuilder = new StringBuilder();
        // The action URL is expected to be free of a query string, since "?" follows it directly.
        urlBuilder.append(want.getUrl());
        urlBuilder.append("?apptoken=");
        urlBuilder.append(this.appToken);
        urlBuilder.append("&page=");
        urlBuilder.append(page);
        urlBuilder.append("&v=12");
        String url = urlBuilder.toString();
        RestTemplate restTemplate = getRestTemplate();
        WantListResponse receivedData = null;
        try {
            Analytics.logDebug(TAG, want.getUrl() + " page=" + page);
            ResponseEntity<WantListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, WantListResponse.class);
            receivedData = responseEntity.getBody();
        } catch (Exception e) {
            Analytics.logDebugError(TAG, want.getUrl() + " page=" + page, e);
            receivedData = null;
        }
        return receivedData;

    }

    /**
     * Unlike other keys this includes the token, so different users never share cached pages;
     * a separator keeps the URL, the page number and the token apart.
     */
    public static Object getCacheKey(Action want, int next, String appToken) {
        return want.getUrl() + "|" + next + "|" + appToken;
    }

}
