/*
 * Lists followed tags page by page from a URL given by the caller, which may already carry its own
 * query string.
 */
package com.selvezo.android.app.request.tags;

public class FollowingTagsRequest extends BaseTagListRequest {
    private final String url;

    public FollowingTagsRequest(String url, int page, String app_token) {
        super(page, app_token);
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
