package com.selvezo.android.app.fragment.feed;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.FeedContainer;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.request.feed.UnansweredRequest;
import com.selvezo.android.app.response.FeedResponse;

/**
 * The latest looks still waiting for an answer: the "latest requests" drawer entry and the
 * /look/unanswered deep link. Pages follow the Offset each response returns.
 */
public class UnansweredFeedFragment extends BaseFeedFragment<FeedContainer, FeedResponse> {

    @Override
    protected BaseFeedRequest<FeedResponse> buildRequest(Offset offset, String sessionKey) {
        return new UnansweredRequest(offset, sessionKey);
    }

    @Override
    protected int getCacheKey(Offset offset, String sessionKey) {
        // UnansweredRequest.getCacheKey needs a min_date on any offset it gets; a first-page
        // offset has none, so it is keyed like no offset at all.
        return UnansweredRequest.getCacheKey(offset == null || offset.getMin_date() == null ? null : offset);
    }

    @Override
    protected Class<FeedResponse> getResponseClass() {
        return FeedResponse.class;
    }

    @Override
    public CharSequence getEmptyMessage() {
        return getText(R.string.no_unanswered_looks);
    }
}
