/*
 * Shows a user profile from a User extra in a UserFragment, with no toolbar. On Lollipop and
 * later, when launch has an image view, it adds a shared-element transition and an
 * EXTRA_BITMAP_INFO string that is handed to the fragment. createIntent builds the plain intent
 * for callers that start the activity themselves. The user field feeds both the screen name and
 * the analytics parameters.
 */
package com.selvezo.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Menu;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.UserFragment;
import com.selvezo.android.app.model.User;

import java.util.Map;

public class UserActivity extends BaseActivity {
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_no_toolbar);

        user = getIntent().getParcelableExtra("USER_INFO_EXTRA");

        // Null when the activity was started through createIntent or the plain launch path.
        String bitmapInfo = getIntent().getStringExtra("EXTRA_BITMAP_INFO");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, UserFragment.newInstance(user, bitmapInfo))
                    .commit();
        }
    }

    @Override
    public String getScreenName() {
        // Reports "me/profile" when the session user's name equals this user's, otherwise "user";
        // both users and their names must be non-null.
        return SessionManager.getInstance().getUser().getName().equals(user.getName()) ? "me/profile" : "user";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        params.put("username", user.getName());
        return params;
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    public static void launch(Activity a, ImageView imageView, User user) {
        Intent i = new Intent(a, UserActivity.class);
        i.putExtra("USER_INFO_EXTRA", user);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || imageView == null) {
            a.startActivity(i);
        } else {
            com.koushikdutta.ion.bitmap.BitmapInfo b = Ion.with(imageView).getBitmapInfo();
            // Empty string when b is null, so the extra is always set on this path.
            String key = b == null ? "" : b.key;
            i.putExtra("EXTRA_BITMAP_INFO", key);

            // The same string resource names the view and the transition so the shared element can
            // be matched.
            imageView.setTransitionName(a.getString(R.string.transition_user_picture));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(a, imageView,
                    a.getString(R.string.transition_user_picture));
            a.startActivity(i, options.toBundle());
        }
    }

    /**
     * Carries only the user, with no bitmap info or transition options.
     */
    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("USER_INFO_EXTRA", user);
        return intent;
    }
}
