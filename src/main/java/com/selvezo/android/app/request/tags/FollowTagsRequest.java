/*
 * Asks /signup/tagsuggestion for a page of suggested tags, given the tags already chosen, and
 * returns null on a client error. The chosen tag ids go in the query as one comma list.
 * getCacheKey folds the page and the id hashes into a string key. No app token is sent, only the
 * base entity with the GET.
 */
package com.selvezo.android.app.request.tags;

import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.response.FollowTagsResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class FollowTagsRequest extends BaseRequest<FollowTagsResponse> {
    private final static String TAG = "CATEGORY_REQUEST";
    private final int page;
    private final ArrayList<TagInfo2> selectedItems;


    public FollowTagsRequest(final int page, final ArrayList<TagInfo2> selectedItems) {
        super(FollowTagsResponse.class);
        this.page = page;
        this.selectedItems = selectedItems;
    }

    public static Object getCacheKey(int page, ArrayList<TagInfo2> selectedItems) {
        // Starts from this class's hash plus the page and adds each tag id hash, so tag order does
        // not change the key. Page 1 with ids x and y gives "1:" + (classHash + 1 + hash(x) +
        // hash(y)). Class uses identity hashing, so the key holds only within one process.
        Integer result = FollowTagsRequest.class.hashCode() + page;
        if(null != selectedItems) {
            for (TagInfo2 tagInfo : selectedItems) {
                result += tagInfo.getId().hashCode();
            }
        }
        return page + ":" + result;
    }

    @Override
    public FollowTagsResponse loadDataFromNetwork() {
        HttpEntity<?> httpEntity = getHttpEntity();
        String url = BASE_URL + "/signup/tagsuggestion";

        // This check joins the page correctly whether or not BASE_URL already carries a query
        // string.
        if(!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        url += "page=" + page;
        url += "&tag_id_list=";
        // Each id is written followed by a comma, so ids 5 and 7 give tag_id_list=5,7,. Here
        // selectedItems must be non-null, unlike in getCacheKey.
        for(TagInfo2 tag: selectedItems) {
            url += tag.getId() + ",";
        }

        RestTemplate restTemplate = getRestTemplate();
        FollowTagsResponse response;
        try {
            response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, FollowTagsResponse.class).getBody();
        } catch (org.springframework.web.client.HttpClientErrorException e) {
            Analytics.logDebugError(TAG, "url: " + url, e);
            response = null;
        }
        return response;
    }

}
