/*
 * Watches loaded page addresses to detect the end of Tumblr authorization, starting from the
 * account's stored Tumblr callback. On the app's Tumblr callback with save enabled, an oauth_token
 * parameter counts as success, and its absence closes the screen with a canceled result. Reaching
 * the Tumblr dashboard also counts as success.
 */
package com.selvezo.android.app.activity.social;

import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;

public class SocialLinkWebviewTumblrActivity extends SocialLinkWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.link_to_tumblr));
    }

    @Override
    public void onPageLoaded(String url) {
        if (url.startsWith("http://app.example/user/social/tumblr/callback?save=true")) {
            if (url.contains("oauth_token")) {
                startCreateLook("TUMBLR");
            } else {
                finish();
            }
        } else {
            // The dashboard is matched with contains rather than a prefix check, so an address
            // that includes the dashboard address anywhere, such as with extra path or query
            // parts, still triggers success.
            if (url.contains("https://www.tumblr.com/dashboard")) {
                startCreateLook("TUMBLR");
            }
        }
    }

    @Override
    protected String getCallbackUrl() {
        return SessionManager.getInstance().getAccount().getSocialProvider().getTumblr().getCallback();
    }

    @Override
    public String getScreenName() {
        return "upload/tumblr/authorization";
    }
}
