/*
 * Lists the tags found at a URL given through newInstance. The URL is read from the arguments in
 * onCreate and used both to build each page's request and to derive its cache key.
 */
package com.selvezo.android.app.fragment.taglist;

import android.os.Bundle;

import com.selvezo.android.app.request.tags.BaseTagListRequest;
import com.selvezo.android.app.request.tags.FollowingTagsRequest;

public class FollowingTagListFragment extends BaseTagListFragment {

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is only ever read from the arguments, so the fragment must be created through
        // newInstance or given an "EXTRA_URL" argument. Otherwise getCacheKey throws on a null
        // url.
        url = getArguments().getString("EXTRA_URL");
    }

    @Override
    public int getCacheKey(int page) {
        // Adds the page to the URL's hash. With a hash of h, page 1 maps to h + 1 and page 2 to h
        // + 2.
        return url.hashCode() + page;
    }

    @Override
    public BaseTagListRequest createRequest(int page, String sessionKey) {
        return new FollowingTagsRequest(url, page, sessionKey);
    }

    public static FollowingTagListFragment newInstance(String url) {
        FollowingTagListFragment fragment = new FollowingTagListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

}
