/*
 * Tumblr version of the link screen: it supplies Tumblr drawables and strings, and its button
 * opens SocialLinkWebviewTumblrActivity for a result. A RESULT_OK reply marks the session
 * account's Tumblr provider as linked and closes this screen. A canceled reply leaves the screen
 * in place for another attempt.
 */
package com.selvezo.android.app.activity.social;

import android.content.Intent;
import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;

public class SocialLinkTumblrActivity extends SocialLinkActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.tumblr));
    }

    @Override
    protected void onLinkButtonClick() {
        // The request code is not checked in onActivityResult; only the result code decides what
        // happens.
        startActivityForResult(new Intent(this, SocialLinkWebviewTumblrActivity.class), 100);
    }

    @Override
    protected int getNetworkLogoResId() {
        return R.drawable.avatar_tumblr;
    }

    @Override
    protected int getNetworkLogoWideResId() {
        return R.drawable.logo_tumblr;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.bg_tumblr;
    }

    @Override
    protected int getNetworkNameResId() {
        return R.string.my_tumblr;
    }

    @Override
    protected int getLinkButtonTextResId() {
        return R.string.link_tumblr;
    }

    @Override
    public String getScreenName() {
        return "upload/tumblr/link";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view screen sets RESULT_OK only through startCreateLook. At that point it has
        // already opened the look creation screen, so closing here leaves that screen on top.
        if (resultCode == RESULT_OK) {
            SessionManager.getInstance().getAccount().getSocialProvider().getTumblr().setLinked(true);
            finish();
        }
    }
}
