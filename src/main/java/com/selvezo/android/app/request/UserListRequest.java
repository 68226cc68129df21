package com.selvezo.android.app.request;

import com.selvezo.android.app.response.UserListResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Loads one page of a user list from a given path.
 */
public class UserListRequest extends BaseRequest<UserListResponse> {

    private final String path;
    private final int page;
    private final String app_token;

    private static final String TAG = "USER_LIST_REQUEST";

    /**
     * @param path      url of the list
     * @param next      page to load
     * @param app_token the user's token
     */
    public UserListRequest(String path, int next, String app_token) {
        super(UserListResponse.class);
        this.page = next;
        this.path = path;
        this.app_token = app_token;
    }

    @Override
    public UserListResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        // Page is a query parameter here, so the path must not already contain "?".
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(path);
        urlBuilder.append("?apptoken=");
        urlBuilder.append(this.app_token);
        urlBuilder.append("&page=");
        urlBuilder.append(page);
        urlBuilder.append("&v=12");
        String url = urlBuilder.toString();
        RestTemplate restTemplate = getRestTemplate();
        UserListResponse receivedData = null;
        try {
            Analytics.logDebug(TAG, path + " page=" + page);
            ResponseEntity<UserListResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, UserListResponse.class);
            receivedData = responseEntity.getBody();
        } catch (Exception e) {
            Analytics.logDebugError(TAG, path + " page=" + page, e);
            receivedData = null;
        }
        return receivedData;

    }

    /**
     * A null path contributes nothing, so only the seed remains; e.g. page 2 gives "2:122326".
     */
    public static Object getCacheKey(String path, int next) {
        int total = 122326;
        if (path != null)
            total += path.hashCode();
        return next + ":" + total;
    }

}
