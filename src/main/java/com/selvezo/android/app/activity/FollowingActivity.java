/*
 * Shows, in two tabs, the users and the tags that a given user follows. start() takes the URLs of
 * both following lists from the user's stats and puts them in the intent, with the user's path as
 * the origin. onCreate reads those extras, inflates the layout, creates one list fragment per URL,
 * then attaches the pager adapter and binds the tab indicator to the pager. The origin is reported
 * as the "type" analytics parameter.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;
import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.UserListFragment;
import com.selvezo.android.app.fragment.taglist.FollowingTagListFragment;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.stat.UserStats;
import com.selvezo.android.app.container.SessionManager;

import java.util.Map;

/**
 * Displays the users and tags followed by a given user.
 */
public class FollowingActivity extends BaseActivity {


    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Created on every onCreate from followingTag and returned by the adapter for any position
     * other than 0.
     */
    private FollowingTagListFragment tagFragment;
    /**
     * URL of the followed-tags list, read from "EXTRA_FOLLOWING_TAG".
     */
    private String followingTag;
    private String followingUser;
    /**
     * Created on every onCreate from followingUser and returned by the adapter for position 0.
     */
    private UserListFragment userFragment;
    /**
     * The followed user's path, sent as the "type" analytics parameter.
     */
    private String origin;

    /**
     * Shows the users and tags a given user follows.
     *
     * @param activity used to launch the new activity
     * @param user     whose followed users and tags are shown
     */
    public static void start(Activity activity, User user) {
        Intent intent = new Intent(activity, FollowingActivity.class);
        intent.putExtra("EXTRA_ORIGIN", SessionManager.getInstance().getUserPath(user));
        // The chain below needs stats with both following entries present; any null link throws
        // NullPointerException.
        UserStats stats = user.getStats();
        intent.putExtra("EXTRA_FOLLOWING_TAG", stats.getFollowing().getTag().getUrl());
        intent.putExtra("EXTRA_FOLLOWING_USER", stats.getFollowing().getUser().getUrl());
        intent.putExtra("EXTRA_USERNAME", user.getName());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: readExtras sets the URLs loadFragments needs, and setupViews finds the
        // pager and indicator that setupAdapter uses.
        readExtras();
        setupViews();
        loadFragments();
        setupAdapter();
        configureTabs();
    }

    private void configureTabs() {
    }

    private void setupAdapter() {
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position, so after recreation the restored fragments are shown rather than the ones
        // just made in loadFragments.
        viewPager.setAdapter(new FollowingPagerAdapter(getSupportFragmentManager()));
        // The adapter must be set before this call, since the indicator builds its tabs from the
        // adapter's page titles.
        tabIndicator.setViewPager(viewPager);
    }

    private void loadFragments() {
        // The user list is loaded from the followingUser URL.
        userFragment = UserListFragment.newInstance(followingUser, R.string.not_following_users, false);
        tagFragment = FollowingTagListFragment.newInstance(followingTag);
    }

    private void setupViews()
    {
        setContentView(R.layout.activity_following);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setScreenTitle(getString(R.string.following));

        tabIndicator = (TabPageIndicator) findViewById(R.id.viewPagerTitleIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void readExtras() {

        Intent intent = getIntent();
        followingUser = intent.getStringExtra("EXTRA_FOLLOWING_USER");
        followingTag = intent.getStringExtra("EXTRA_FOLLOWING_TAG");
        origin = intent.getStringExtra("EXTRA_ORIGIN");
        intent.getStringExtra("EXTRA_USERNAME");
    }

    @Override
    public String getScreenName() {
        return "user/following";
    }

    @Override
    public String getAnalyticsScreen() {
        return "following";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        // Adds the origin to the parameters from the base class; the value is null if the intent
        // carried no origin.
        Map<String, String> parameters = super.getAnalyticsParams();
        parameters.put("type", origin);
        return parameters;
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    /**
     * Position 0 is the users tab and any other position the tags tab; getCount of 2 limits
     * positions to 0 and 1.
     */
    class FollowingPagerAdapter extends FragmentPagerAdapter {

        public FollowingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? userFragment : tagFragment;
        }

        @Override
        public  CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.users) : getString(R.string.tags);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
