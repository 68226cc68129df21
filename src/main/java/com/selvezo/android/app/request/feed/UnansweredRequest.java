/*
 * Builds the /needanswer feed request, along with a cache key taken from its offset fields.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.response.FeedResponse;

public class UnansweredRequest extends BaseFeedRequest<FeedResponse> {

    public UnansweredRequest(Offset offset, String app_token) {
        super(FeedResponse.class, offset, app_token);
    }

    /**
     * For a non-null offset, the key adds the min_date hash and the exclude-id string hash to the
     * seed, so getMin_date must be non-null then. The offset count is not part of the key.
     */
    public static Integer getCacheKey(Offset offset) {
        Integer result = 39392373;
        if (null != offset) {
            result += offset.getMin_date().hashCode();
            if (null != offset.getExclude_ids_string()) {
                result += offset.getExclude_ids_string().hashCode();
            }
        }
        return result;
    }


    public String getUrl() {
        return getBaseUrl() + "/needanswer";
    }

}
