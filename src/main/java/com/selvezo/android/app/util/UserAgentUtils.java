/*
 * Builds a user-agent suffix holding the app's version name and version code. The suffix is
 * appended either to a WebView's agent string or to the system http.agent value.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.selvezo.android.app.util.log.Analytics;

public class UserAgentUtils {

    public static void appendUserAgent(WebView webView, Context context) {
        String appUserAgentSuffix = buildAppSuffix(context);
        String currentUserAgent = webView.getSettings().getUserAgentString();
        // The contains check stops repeated calls on the same WebView from appending the suffix
        // twice.
        if (!currentUserAgent.contains(appUserAgentSuffix)) {
            webView.getSettings().setUserAgentString(currentUserAgent + appUserAgentSuffix);
        }
    }

    public static String getUserAgent(Context context) {
        return System.getProperty("http.agent") + buildAppSuffix(context);
    }

    private static String buildAppSuffix(Context context) {
        String result;
        try {
            PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = " [WTGAPP/android/mobile/"
                    + pInfo.versionName + "(" + pInfo.versionCode + ")]";
        } catch (Exception e) {
            Analytics.logException(e);
            result = "";
        }
        return result;
    }
}
