/*
 * Shows one user's tips as a paged feed. The user arrives in the fragment arguments. The base feed
 * class asks this subclass for each page's request, the int cache key, the response class and the
 * text for an empty list. Both the request and the key are built from the user's tips value.
 */
package com.selvezo.android.app.fragment.feed;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.UserContent;
import com.selvezo.android.app.request.UserRequest;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.response.UserResponse;
import com.selvezo.android.app.container.SessionManager;

public class UserTipsFragment extends BaseFeedFragment<UserContent, UserResponse> {
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read from the arguments that newInstance stores. Every other method
		// dereferences it, so the fragment has to be created through newInstance.
		this.user = getArguments().getParcelable("EXTRA_USER_INFO");
	}

	@Override
	public BaseFeedRequest<UserResponse> buildRequest(Offset offset, String sessionKey) {
		// buildRequest and getCacheKey must build from the same tips value, offset and sessionKey,
		// so a response is stored under the key this request is looked up by.
		return new UserRequest(user.getStats().getTips(), offset, sessionKey);
	}

	@Override
	public int getCacheKey(Offset offset, String sessionKey) {
		// UserRequest's cache key is reduced to an int with hashCode, because the base feed works
		// with int keys.
		return UserRequest.getCacheKey(user.getStats().getTips(), offset, sessionKey).hashCode();
	}

	@Override
	public Class<UserResponse> getResponseClass() {
		return UserResponse.class;
	}

	@Override
	public CharSequence getEmptyMessage() {
		CharSequence emptyText;
		// Viewing your own tips gives a plain message. Anyone else's name is put into a formatted
		// string instead.
		if (SessionManager.getInstance().isCurrentUserName(user.getName())) {
			emptyText = getText(R.string.no_tips_yet_me);
		} else {
			// The name is HTML-escaped before formatting because the result is parsed by
			// Html.fromHtml. A name such as a<b> is then shown as literal text rather than markup.
			emptyText = Html.fromHtml(getString(R.string.no_tips_yet, TextUtils.htmlEncode(user.getName())));
		}
		return emptyText;
	}

	public static UserTipsFragment newInstance(User user) {
		UserTipsFragment fragment = new UserTipsFragment();
		Bundle args = new Bundle();
		args.putParcelable("EXTRA_USER_INFO", user);
		fragment.setArguments(args);
		return fragment;
	}
}
