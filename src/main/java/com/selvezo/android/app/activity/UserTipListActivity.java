/*
 * Lists one user's tips in a UserTipsFragment, with a coloured action bar and a title built from
 * the user's tip count.
 */
package com.selvezo.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.feed.UserTipsFragment;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.CountFormatter;

public class UserTipListActivity extends BaseActivity {

    @Override
    public String getScreenName() {
        return "user/tips";
    }

    public static void launch(Context from, User user) {
        final Intent i = new Intent(from, UserTipListActivity.class);
        // This key differs from UserActivity's USER_INFO_EXTRA, and onCreate reads this one.
        i.putExtra("EXTRA_USER_INFO", user);
        from.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);

        User user = getIntent().getParcelableExtra("EXTRA_USER_INFO");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(255, 237, 20, 91)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // There are no null checks here: the user, its stats and its tip stats must all be
        // present.
        int count = user.getStats().getTips().getCount();
        // The first two characters of the formatted plural are dropped, so the resource string
        // must be at least two characters long.
        setScreenTitle(getResources().getQuantityString(R.plurals.tip_count_feed, count, CountFormatter.format(count))
                .substring(2));

        if (savedInstanceState == null) {
            UserTipsFragment fragment = UserTipsFragment.newInstance(user);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }
}
