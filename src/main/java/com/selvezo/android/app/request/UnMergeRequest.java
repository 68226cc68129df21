package com.selvezo.android.app.request;

import com.selvezo.android.app.response.UnMergeResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Posts an unmerge to a server-supplied URL with no body beyond the base entity.
 */
public class UnMergeRequest extends BaseRequest<UnMergeResponse> {

    private final String url;
    private final String app_token;

    private static final String TAG = "UNMERGE_REQUEST";

    /**
     * @param url       url to post the unmerge to
     * @param app_token the user's token
     */
    public UnMergeRequest(String url, String app_token) {
        super(UnMergeResponse.class);
        this.url = url;
        this.app_token = app_token;
    }

    @Override
    public UnMergeResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        // The URL must be free of a query string, because "?" is appended unconditionally.
        String url = this.url + "?apptoken=" + this.app_token + "&v=12";
        RestTemplate restTemplate = getRestTemplate();
        UnMergeResponse receivedData = null;
        try {
            ResponseEntity<UnMergeResponse> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, UnMergeResponse.class);
            receivedData = responseEntity.getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, e.getLocalizedMessage(), e);
            receivedData = null;
        }
        return receivedData;

    }

}
