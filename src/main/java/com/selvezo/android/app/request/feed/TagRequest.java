/*
 * Fetches one page of items for a tag, using the tag's own URL as the endpoint. It overrides
 * loadDataFromNetwork to send apptoken and page in place of the offset fields of BaseFeedRequest.
 * The protected constructor used here leaves the base offset and token unset, so this class keeps
 * its own token.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.response.TagResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class TagRequest extends BaseFeedRequest<TagResponse> {
    private final static String LOG_TAG = "TAG_REQUEST";
    private final TagInfo2 tag;
    private final int page;
    private final String appToken;

    public TagRequest(final TagInfo2 tag, final int page, final String appToken) {
        super(TagResponse.class);
        this.tag = tag;
        this.page = page;
        this.appToken = appToken;
    }

    @Override
    public String getUrl() {
        return tag.getUrl();
    }

    /**
     * The key is a fixed seed plus the tag name hash and the page; for page 2 it is 948452 + name
     * hash + 2. A null tag leaves only the seed plus the page, and a non-null tag must have a
     * non-null name.
     */
    public static Integer getCacheKey(TagInfo2 tag, int page) {
        Integer result = 948452;
        if (null != tag)
            result += tag.getName().hashCode();
        result += page;
        return result;
    }

    @Override
    public TagResponse loadDataFromNetwork() {
        HttpEntity<?> httpEntity = getHttpEntity();
        // The query here carries no v=12, and tag.getUrl() is expected to have no query string,
        // since the token is joined with '?'.
        String url = getUrl() + "?apptoken=" + appToken + "&page=" + page;
        RestTemplate restTemplate = getRestTemplate();
        TagResponse response;
        try {
            // the app token is masked before logging
            Analytics.logDebug(LOG_TAG, url.replaceAll("apptoken=[^&]*", "apptoken=***"));
            response = restTemplate.exchange(URI.create(url), HttpMethod.GET, httpEntity, TagResponse.class).getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(LOG_TAG, e.getLocalizedMessage(), e);
            response = null;
        }
        return response;
    }
}
