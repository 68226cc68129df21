/*
 * Shows the product page of a tip in a LinkFragment (web view with like and wish toggles). The
 * layout's toolbar carries the progress indicator that the fragment shows while a page loads.
 * The title starts as the page's host and becomes the brand once the fragment knows it.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.LinkFragment;
import com.selvezo.android.app.model.Tip2;

import java.util.Map;

public class LinkActivity extends BlurrableActivity {

    private static final String EXTRA_TIP = "EXTRA_TIP";

    private Tip2 tip;

    /**
     * The tip must carry a link; its URL is the page that opens.
     */
    public static void launch(Activity activity, Tip2 tip) {
        Intent intent = new Intent(activity, LinkActivity.class);
        intent.putExtra(EXTRA_TIP, tip);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Tip2 tip) {
        launch(activity, tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tip = getIntent().getParcelableExtra(EXTRA_TIP);

        String host = Uri.parse(tip.getLink().getUrl()).getHost();
        if (host != null) {
            setScreenTitle(host);
        }

        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, LinkFragment.newInstance(tip)).commit();
        }
    }

    @Override
    public String getScreenName() {
        return "link";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        params.put("url", tip.getLink().getUrl());
        return params;
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }
}
