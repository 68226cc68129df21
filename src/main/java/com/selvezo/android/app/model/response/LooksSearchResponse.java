/*
 * Binds a looks search result to the shared feed response shape, adding no fields.
 */
package com.selvezo.android.app.model.response;

import com.selvezo.android.app.model.FeedContainer;
import com.selvezo.android.app.response.BaseFeedResponse;

public class LooksSearchResponse extends BaseFeedResponse<FeedContainer> {

}
