/*
 * Shows a web page, whose URL comes from the EXTRA_URL extra, inside a WebViewFragment, and
 * reports that URL as its analytics parameter.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.WebViewFragment;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // May be null; getAnalyticsParams checks for that before adding it.
        url = getIntent().getStringExtra("EXTRA_URL");

        if (savedInstanceState == null) {
            WebViewFragment fragment = WebViewFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public String getScreenName() {
        return "browser";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        // Builds a fresh map rather than extending the base class's, so only the url key is
        // reported for this screen.
        Map<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", url);
        }
        return params;
    }

    public static void launch(Activity activity, String url) {
        final Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("EXTRA_URL", url);
        activity.startActivity(i);
    }
}
