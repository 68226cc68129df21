/*
 * Builds the /trending feed request, along with a cache key taken from its offset fields.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.response.FeedResponse;

public class TrendingRequest extends BaseFeedRequest<FeedResponse> {

    public TrendingRequest(Offset offset, String app_token) {
        super(FeedResponse.class, offset, app_token);
    }

    public String getUrl() {
        return getBaseUrl() + "/trending";
    }

    /**
     * For a non-null offset, the key adds the min_date hash and the exclude-id string hash to the
     * seed, so getMin_date must be non-null then. The offset count itself is not part of the key.
     */
    public static Integer getCacheKey(Offset offset) {
        Integer result = 177756;
        if (null != offset) {
            result += offset.getMin_date().hashCode();
            if (null != offset.getExclude_ids_string()) {
                result += offset.getExclude_ids_string().hashCode();
            }
        }
        return result;
    }

}
