/*
 * Loads one page of a tag list as a CategoryResponse, with subclasses giving the base URL through
 * getUrl. The token, page and v=12 are joined with '?' or '&', depending on whether that URL
 * already has a query string. A client error yields null, and the masked URL is logged.
 */
package com.selvezo.android.app.request.tags;

import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.CategoryResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public abstract class BaseTagListRequest extends BaseRequest<CategoryResponse> {
    private final static String TAG = "CATEGORY_REQUEST";
    private final int page;
    private String app_token;

    BaseTagListRequest(final int page, final String app_token) {
        super(CategoryResponse.class);
        this.page = page;
        this.app_token = app_token;
    }

    @Override
    public CategoryResponse loadDataFromNetwork() {
        HttpEntity<?> httpEntity = getHttpEntity();
        String url = getUrl();
        // For getUrl() returning .../tags?order=new, the parameters are joined with '&', giving
        // .../tags?order=new&apptoken=T&page=2&v=12.
        if(!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        url += "apptoken=" + app_token + "&page=" + page + "&v=12";
        RestTemplate restTemplate = getRestTemplate();
        CategoryResponse response;
        try {
            // This passes the URL as a String, so RestTemplate treats it as a URI template and
            // expands and encodes it.
            response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, CategoryResponse.class).getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            // the app token is masked before logging
            Analytics.logDebugError(TAG, "url: " + url.replaceAll("apptoken=[^&]*", "apptoken=***"), e);
            response = null;
        }
        return response;
    }


    /**
     * The key is a seed plus the URL hash plus the page. A null url leaves only the seed plus the
     * page.
     */
    public static Integer getCacheKey(String url, int page) {
        Integer result = 122326;
        if (null != url)
            result += url.hashCode();
        result += page;

        return result;
    }

    protected abstract String getUrl();

}
