/*
 * Hosts a WebViewFragment that starts at a callback URL supplied by the subclass, and receives
 * each loaded page address through onPageLoaded. Subclasses read those addresses and then either
 * finish with the default canceled result or call startCreateLook. startCreateLook opens
 * CreateLookActivity tagged with the network and returns RESULT_OK to the link screen that
 * launched this one.
 */
package com.selvezo.android.app.activity.social;

import android.content.Intent;
import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.BaseActivity;
import com.selvezo.android.app.activity.CreateLookActivity;
import com.selvezo.android.app.fragment.WebViewFragment;

public abstract class SocialLinkWebviewActivity extends BaseActivity implements WebViewFragment.PageFinishedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After a configuration change the fragment
        // manager restores the existing one, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            WebViewFragment webViewFragment = WebViewFragment.newInstance(getCallbackUrl());
            webViewFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, webViewFragment).commit();
        }
    }

    protected abstract String getCallbackUrl();

    /**
     * The network name travels in the ACTION extra. The result is set before finish so that the
     * caller's onActivityResult receives RESULT_OK.
     */
    void startCreateLook(String network) {
        Intent intent = new Intent(this, CreateLookActivity.class);
        intent.putExtra("ACTION", network);
        startActivity(intent);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        trackEvent("look", "uploadCancelled", "", 4L);
        super.onBackPressed();
    }
}
