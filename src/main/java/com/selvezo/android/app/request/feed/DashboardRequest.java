/*
 * Builds the feed request for the /me/feed endpoint, along with a numeric cache key taken from the
 * token and offset.
 */
package com.selvezo.android.app.request.feed;

import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.response.FeedResponse;

public class DashboardRequest extends BaseFeedRequest<FeedResponse> {

    public DashboardRequest(Offset offset, String app_token) {
        super(FeedResponse.class, offset, app_token);
    }


    public String getUrl() {
        return getBaseUrl() + "/me/feed";
    }

    /**
     * Starts from a fixed seed plus the token hash, and adds paging fields only when the offset is
     * above zero, so a null offset and offset 0 share one key per token. For offset 3 the key
     * grows by 30, plus the min_date and exclude-id string hashes when present.
     */
    public static Integer getCacheKey(String app_token, Offset offset) {
        Integer result = 125456 + app_token.hashCode();
        if((null != offset) && offset.getOffset() > 0) {
            result += offset.getOffset() * 10;
            if (null != offset.getMin_date() && !offset.getMin_date().isEmpty()) {
                result += offset.getMin_date().hashCode();
            }
            if (null != offset.getExclude_ids_string()) {
                result += offset.getExclude_ids_string().hashCode();
            }
        }

        return result;
    }

}
