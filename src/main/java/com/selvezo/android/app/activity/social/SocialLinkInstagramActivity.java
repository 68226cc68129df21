/*
 * Instagram version of the link screen: it supplies the Instagram drawables and strings, and its
 * button opens SocialLinkWebviewInstagramActivity for a result. When that screen returns
 * RESULT_OK, the session account's Instagram provider is marked as linked and this screen closes.
 * Any other result leaves this screen open, so the user can press the button again.
 */
package com.selvezo.android.app.activity.social;

import android.content.Intent;
import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;

public class SocialLinkInstagramActivity extends SocialLinkActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.instagram_app_name));
    }

    @Override
    protected void onLinkButtonClick() {
        // onActivityResult never checks request code 100 and reacts to the result code alone.
        startActivityForResult(new Intent(this, SocialLinkWebviewInstagramActivity.class), 100);
    }

    @Override
    protected int getNetworkLogoResId() {
        return R.drawable.avatar_instagram;
    }

    @Override
    protected int getNetworkLogoWideResId() {
        return R.drawable.logo_instagram;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.bg_instagram;
    }

    @Override
    protected int getNetworkNameResId() {
        return R.string.my_instagram;
    }

    @Override
    protected int getLinkButtonTextResId() {
        return R.string.link_instagram;
    }

    @Override
    public String getScreenName() {
        return "upload/instagram/link";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only startCreateLook in the web view screen sets RESULT_OK. Leaving that screen by error
        // or by back returns the default canceled result, which skips this branch.
        if (resultCode == RESULT_OK) {
            SessionManager.getInstance().getAccount().getSocialProvider().getInstagram().setLinked(true);
            finish();
        }
    }
}
