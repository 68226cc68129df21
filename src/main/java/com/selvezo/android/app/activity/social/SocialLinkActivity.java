/*
 * Shows a screen that offers to link the signed-in user's account to a social network. Subclasses
 * supply the logos, background, network name and button text through the abstract resource
 * getters. onCreate fills the user's picture and name from the SessionManager session, then
 * applies each getter's value to its view. The link button calls onLinkButtonClick, where a
 * subclass starts its authorization flow.
 */
package com.selvezo.android.app.activity.social;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.BaseActivity;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.container.SessionManager;

public abstract class SocialLinkActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The session must already hold a user, because its image URL and name are read without a
        // null check.
        User user = SessionManager.getInstance().getUser();
        // Ion loads the picture asynchronously, shows the round placeholder until the image
        // arrives, then crops the image to a circle.
        Ion.with((ImageView) findViewById(R.id.user_picture))
                .placeholder(R.drawable.round_placeholder)
                .transform(new CircleTransform())
                .load(user.getImageUrl());
        ((TextView) findViewById(R.id.user_name_textView)).setText(user.getName());
        findViewById(R.id.social_link_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLinkButtonClick();
            }
        });
        ((ImageView) findViewById(R.id.social_link_network_logo)).setImageResource(getNetworkLogoResId());
        ((ImageView) findViewById(R.id.social_link_network_logo_wide)).setImageResource(getNetworkLogoWideResId());
        findViewById(R.id.social_link_activity_layout).setBackgroundResource(getBackgroundResId());
        ((TextView) findViewById(R.id.social_network_name)).setText(getNetworkNameResId());
        ((Button) findViewById(R.id.social_link_button)).setText(getLinkButtonTextResId());
    }

    /**
     * Every getter is called once during onCreate. The first three must return drawable ids and
     * the last two string ids, to match the views they are applied to.
     */
    protected abstract int getNetworkLogoResId();

    protected abstract int getNetworkLogoWideResId();

    protected abstract int getBackgroundResId();

    protected abstract int getNetworkNameResId();

    protected abstract int getLinkButtonTextResId();

    protected abstract void onLinkButtonClick();


    /**
     * Records a cancellation event through trackEvent before the normal back handling closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        trackEvent("look", "uploadCancelled", "", 3L);
        super.onBackPressed();
    }
}
