/*
 * Sends an incoming deep-link Uri to the screen it names, inside HomeActivity. http and https
 * links are matched by path in routePath. w2g and wheretoget links are matched by host in
 * routeHost, and unknown hosts are rebuilt as http links and sent through routePath. Each match
 * starts an activity, shows a dialog or swaps the fragment in R.id.fragmentContainer through
 * showFragment, which first clears the back stack; unmatched paths open in WebViewActivity.
 */
package com.selvezo.android.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LinkActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.NotificationsActivity;
import com.selvezo.android.app.activity.SearchActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.activity.WebViewActivity;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.UserFragment;
import com.selvezo.android.app.fragment.dialog.FloatingMenuDialog;
import com.selvezo.android.app.fragment.feed.TrendingFeedFragment;
import com.selvezo.android.app.fragment.feed.UnansweredFeedFragment;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.request.BaseRequest;
import com.selvezo.android.app.util.log.Analytics;

import java.util.List;

public class DeepLinkRouter {

	private static final String SCHEME_HTTP = "http";
	private static final String SCHEME_HTTPS = "https";
	private static final String SCHEME_W2G = "w2g";
	private static final String SCHEME_WHERETOGET = "wheretoget";

	public static void route(final HomeActivity activity, final Uri deepLink) {
		// A null link is ignored, and so is any scheme not checked below.
		if (deepLink == null)
			return;

		String scheme = deepLink.getScheme();
		if (scheme.equals(SCHEME_HTTP) || scheme.equals(SCHEME_HTTPS)) {
			routePath(activity, deepLink);
		}
		if (scheme.equals(SCHEME_W2G) || scheme.equals(SCHEME_WHERETOGET)) {
			routeHost(activity, deepLink);
		}
	}

	private static void routeHost(HomeActivity activity, Uri deepLink) {
		final String host = deepLink.getHost();
		// my and me show the signed-in user's profile in place, with the toolbar hidden.
		if (host.equals("my") || host.equals("me")) {
			activity.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
			Fragment fragment = UserFragment.newInstance(SessionManager.getInstance().getUser(), null);
			showFragment(activity, fragment);
		} else if (host.equals("l")) {
			openLook(activity, deepLink);
		} else if (host.equals("t")) {
			openTag(activity, deepLink);
		} else if (host.equals("u")) {
			Intent intent = buildUserIntent(activity, deepLink);
			activity.startActivity(intent);
		} else {
			// The host becomes the first path segment: host look with path /trending gives path
			// /look/trending, which routePath opens as the trending feed.
			Uri webUrl = buildWebUri(deepLink, host);
			routePath(activity, webUrl);
		}
	}

	private static void openLook(Activity activity, Uri deepLink) {
		Look2 look = new Look2();
		String urlPath = deepLink.getPath();
		// The look path follows the host, so path /abc gives BASE_URL/look/abc.
		look.setUrl(BaseRequest.BASE_URL + "/look" + urlPath);

		LookActivity.startWithTransition(activity, look, null, 111);
	}

	private static Uri buildWebUri(Uri deepLink, String host) {
		List<String> segments = deepLink.getPathSegments();
		Uri.Builder builder = new Uri.Builder()//
				.scheme(SCHEME_HTTP)//
				.authority("www.site.example")//
				.appendPath(host);
		for (String segment : segments) {
			builder.appendPath(segment);
		}
		return builder.build();
	}

	private static void routePath(HomeActivity activity, Uri deepLink) {
		String path = deepLink.getPath();
		Intent intent = null;
		Fragment fragment = null;

		// Branch order matters: the exact /look/trending, /look/unanswered and /look/brand checks
		// come before the general /look/ prefix, which would otherwise catch them.
		if (path.equals("/dashboard")) {
			intent = new Intent(activity, HomeActivity.class);
		} else if (path.equals("/myaccount")) {
			fragment = UserFragment.newInstance(SessionManager.getInstance().getUser(), null);
			activity.findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
		} else if (path.equals("/upload")) {
			FloatingMenuDialog.newInstance(R.id.action_expand).show(activity.getSupportFragmentManager(), "upload");
		} else if (path.startsWith("/link/")) {
			Tip2 tip = buildLinkTip(deepLink);
			LinkActivity.launch(activity, tip);
		} else if (path.equals("/notifications") || path.equals("/notification")) {
			intent = new Intent(activity, NotificationsActivity.class);
		} else if (path.equals("/look/trending")) {
			fragment = new TrendingFeedFragment();
		} else if (path.startsWith("/look/unanswered")) {
			fragment = new UnansweredFeedFragment();
		} else if (path.equals("/look/brand")) {
			// brand links are not handled
		} else if (path.startsWith("/s/")) {
			intent = new Intent(activity, SearchActivity.class);
			intent.setData(deepLink);
		} else if (path.startsWith("/tag/")) {
			// TODO handle tag list links
			if (!isTagListPath(deepLink)) {
				openTag(activity, deepLink);
			}
		} else if (path.startsWith("/look/")) {
			Look2 look = new Look2();
			look.setUrl(BaseRequest.BASE_URL + path);
			LookActivity.startWithTransition(activity, look, null, 2015);
		} else if (path.startsWith("/myaccount/email-validation")) {
			activity.confirmEmail(deepLink.getQueryParameter("email"), deepLink.getQueryParameter("token"));
		} else {
			WebViewActivity.launch(activity, deepLink.toString());
		}

		// Branches that launch a screen themselves leave both intent and fragment null, so nothing
		// more happens here.
		if (intent != null) {
			activity.startActivity(intent);
		}
		if (fragment != null) {
			showFragment(activity, fragment);
		}
	}

	private static Tip2 buildLinkTip(Uri deepLink) {
		Tip2 tip = new Tip2();
		Link link = new Link();
		link.setUrl(deepLink.toString());
		tip.setLink(link);
		return tip;
	}

	private static void showFragment(HomeActivity activity, Fragment fragment) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		try {
			// Popping with a null name and INCLUSIVE clears the whole back stack; once the
			// activity state is saved it throws IllegalStateException, which is logged, and the
			// replace still goes ahead.
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException e) {
			Analytics.logException(e);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragmentContainer, fragment);
		transaction.addToBackStack("menu item");
		// Allowing state loss lets the commit run after onSaveInstanceState instead of throwing.
		transaction.commitAllowingStateLoss();
	}

	private static Intent buildUserIntent(Activity activity, Uri deepLink) {
		Intent intent = new Intent(activity, UserActivity.class);
		NormalUser user = new NormalUser();
		// The user name is the last path segment, so a u link with path /xyz gives the name xyz.
		String name = deepLink.getLastPathSegment();
		user.setName(name);
		String url = BaseRequest.BASE_URL + "/user/" + name;
		user.setUrl(url);
		intent.putExtra("USER_INFO_EXTRA", user);
		return intent;
	}

	private static void openTag(Activity activity, Uri deepLink) {
		TagActivity.launch(activity, null, buildTagInfo(deepLink));
	}

	private static TagInfo2 buildTagInfo(Uri deepLink) {
		TagInfo2 tagInfo = new TagInfo2();

		List<String> segments = deepLink.getPathSegments();
		// One segment (a t link with path /shoes) gets /tag put in front; two (/tag/shoes) is used
		// as given; three (/tag/shoes/x) takes the middle segment as the name. Any other count
		// returns a TagInfo2 with nothing set.
		if (segments.size() == 1) {
			tagInfo.setName(deepLink.getLastPathSegment());
			tagInfo.setUrl(BaseRequest.BASE_URL + "/tag" + deepLink.getPath());
		} else if (segments.size() == 2) {
			tagInfo.setName(deepLink.getLastPathSegment());
			tagInfo.setUrl(BaseRequest.BASE_URL + deepLink.getPath());
		} else if (segments.size() == 3) {
			// the tag name is the middle segment
			String name = segments.get(1);
			tagInfo.setName(name);
			tagInfo.setUrl(BaseRequest.BASE_URL + "/tag/" + name);
		}

		return tagInfo;
	}

	private static boolean isTagListPath(Uri path) {
		// True for paths like /tag/shoes/list; a path with two or fewer segments is never a list.
		return path.getPathSegments().size() > 2 && path.getLastPathSegment().equals("list");
	}
}
