/*
 * Decides whether to show ShareOnFacebookDialog to ask for publish permission. Nothing is shown
 * when the app preference check returns true; otherwise the dialog appears if there is no current
 * Facebook token or the token lacks any entry of publishPermissions.
 */
package com.selvezo.android.app.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.selvezo.android.app.fragment.dialog.ShareOnFacebookDialog;
import com.selvezo.android.app.util.log.Analytics;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class FacebookPermissions {

	private final static String[] publishPermissionArray = new String[] { "publish_actions" };
	public final static Set<String> publishPermissions = new TreeSet<>(Arrays.asList(publishPermissionArray));

	public static void askForPublishPermission(final Activity activity) {
		AccessToken fbToken = AccessToken.getCurrentAccessToken();
		boolean needsToAskFacebook = false;
		if (AppPreferences.getInstance().checkAndMarkFacebookPublishAsked()) {
			// no need to ask
		} else {
			if (fbToken != null) {
				Set<String> permissions = fbToken.getPermissions();
				if (!hasAllPermissions(publishPermissions, permissions)) {
					needsToAskFacebook = true;
				}
			} else {
				needsToAskFacebook = true;
			}
		}
		if (needsToAskFacebook) {
			ShareOnFacebookDialog dialog = ShareOnFacebookDialog.newInstance();
			try {
				// show needs a FragmentActivity; any other activity raises ClassCastException,
				// which is logged, and no dialog appears.
				dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "ASK_PUBLISH_FACEBOOK");
			} catch (ClassCastException e) {
				Analytics.logError("FACEBOOK_PUBLISH_HELPER", "This activity should be a fragmentActivity", e);
			}
		}
	}

	private static boolean hasAllPermissions(Set<String> expectedPermissions, Set<String> permissions) {
		// True when every expected permission is granted; an empty expected set always passes.
		return permissions.containsAll(expectedPermissions);
	}

}
