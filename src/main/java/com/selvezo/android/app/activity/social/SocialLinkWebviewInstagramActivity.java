/*
 * Watches loaded page addresses to detect the end of Instagram authorization, starting from the
 * account's stored Instagram callback. On the app's Instagram callback address with save enabled,
 * an error_reason parameter closes the screen with a canceled result. Without that parameter,
 * startCreateLook reports success.
 */
package com.selvezo.android.app.activity.social;

import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;

public class SocialLinkWebviewInstagramActivity extends SocialLinkWebviewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.link_to_instagram));
    }

    @Override
    public void onPageLoaded(String url) {
        // Any page that does not start with this callback prefix is ignored, so the user can keep
        // moving through the sign-in pages.
        if (url.startsWith("http://app.example/user/social/instagram/callback?save=true")) {
            if (url.contains("error_reason")) {
                finish();
            } else {
                startCreateLook("INSTAGRAM");
            }
        }
    }

    @Override
    protected String getCallbackUrl() {
        return SessionManager.getInstance().getAccount().getSocialProvider().getInstagram().getCallback();
    }

    @Override
    public String getScreenName() {
        return "upload/instagram/authorization";
    }
}
