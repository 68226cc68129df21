package com.selvezo.android.app.request;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.stat.Stat;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.response.UserResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Loads a user or a stats-driven user feed, optionally paged by an offset.
 */
public class UserRequest extends BaseFeedRequest<UserResponse> {
    private final String url;
    private final Offset offset;
    private final String app_token;

    public static final String LINK = "link";
    private static final String TAG = "USER_REQUEST";

    /**
     * @param user      user whose url is requested
     * @param app_token the user's token
     */
    public UserRequest(User user, String app_token) {
        super(UserResponse.class);
        this.url = user.getUrl();
        this.offset = null;
        this.app_token = app_token;

    }

    /**
     * @param stats     stats to get the url
     * @param offset    some extra parameters to compute the url
     * @param app_token the user's token
     */
    public UserRequest(Stat stats, Offset offset, String app_token) {
        super(UserResponse.class);
        this.url = stats.getUrl();
        this.offset = offset;
        this.app_token = app_token;
    }


    /**
     * Returns null, so anything relying on the base feed URL gets nothing for this request.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public UserResponse loadDataFromNetwork() {
        HttpEntity<?> requestEntity = getHttpEntity();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(this.url);
        // Picks "&" or "?" so URLs that already carry a query string stay well formed.
        if (url.contains("?"))
            urlBuilder.append("&");
        else
            urlBuilder.append("?");
        urlBuilder.append("apptoken=");
        urlBuilder.append(this.app_token);
        urlBuilder.append("&v=12");
        // Exclude ids are repeated as array-style parameters, one per id; a null exclude list
        // throws here.
        if (offset != null) {
            urlBuilder.append("&offset[min_date]=");
            urlBuilder.append(offset.getMin_date());
            for (String id : offset.getExclude_ids()) {
                urlBuilder.append("&offset[exclude_id][]=");
                urlBuilder.append(id);
            }
        }
        String url = urlBuilder.toString();
        RestTemplate restTemplate = getRestTemplate();
        UserResponse receivedData = null;
        try {
            ResponseEntity<UserResponse> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, UserResponse.class);
            receivedData = responseEntity.getBody();
        } catch (Exception e) {
            Analytics.logDebugError(TAG, this.url, e);
            receivedData = null;
        }
        return receivedData;
    }

    /**
     * Sums the hashes of the URL, min date and exclude string; a null min date is only logged, not
     * part of the key.
     */
    public static Integer getCacheKey(String url, Offset offset) {
        int hashCode = 125456 + url.hashCode();
        if (offset != null) {
            String min_date = offset.getMin_date();
            if (min_date != null) {
                hashCode += min_date.hashCode();
            } else {
                Analytics.logInfo("offset!=null but min_date null...");
            }
            String exclude_ids_string = offset.getExclude_ids_string();
            if (exclude_ids_string != null) {
                hashCode += exclude_ids_string.hashCode();
            }
        }
        return hashCode;
    }

    /**
     * String key built from the URL plus suffix; with an offset, null parts become the text
     * "null".
     */
    public static String getCacheKey(Stat stats, Offset offset, String suffix) {
        String url = stats.getUrl() + suffix;
        if (offset != null) {
            url += offset.getMin_date() + offset.getExclude_ids_string();
        }
        return url;
    }
}
