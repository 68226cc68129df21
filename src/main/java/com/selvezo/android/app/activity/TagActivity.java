/*
 * Shows the feed for one tag, taken as a TagInfo2 from the launching intent, by hosting a
 * TagFeedFragment under a toolbar. launch builds that intent. On Lollipop and later, when it has
 * an image view, it also adds a shared-element transition and an EXTRA_BITMAP_INFO string, which
 * onCreate passes on to the fragment. The tagInfo field is read again by getAnalyticsParams to add
 * the tag name.
 */
package com.selvezo.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.facebook.appevents.AppEventsLogger;
import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.feed.TagFeedFragment;
import com.selvezo.android.app.model.TagInfo2;

import java.util.Map;

public class TagActivity extends BaseActivity {
    private TagInfo2 tagInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation, not when restored from saved state
        if (savedInstanceState == null) {
            android.support.v4.app.ActivityCompat.postponeEnterTransition(this);
        }

        setContentView(R.layout.activity_fragment_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry a TagInfo2, because setScreenTitle below dereferences it without a
        // null check.
        tagInfo = getIntent().getParcelableExtra("EXTRA_TAG");

        // Null when launch took the plain path (before Lollipop or with no image view), since this
        // extra is only put on the transition path.
        String bitmapInfo = getIntent().getStringExtra("EXTRA_BITMAP_INFO");

        setScreenTitle(tagInfo.getName());

        if (savedInstanceState == null) {
            // Skipped when restoring from saved state, so a recreated activity does not build a
            // second fragment.
            TagFeedFragment fragment = TagFeedFragment.newInstance(tagInfo, bitmapInfo);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }


        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        // Logged on every onCreate, including recreation after a rotation, since orientation is
        // not locked here.
        logger.logEvent("OpenTagPage");

        ensureSignedIn();
    }

    @Override
    public String getScreenName() {
        return "tag";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();

        if (tagInfo != null) {
            params.put("name", tagInfo.getName());
        }
        return params;
    }

    @SuppressLint("NewApi")
    public static void launch(Activity a, ImageView imageView, TagInfo2 tagInfo) {
        Intent i = new Intent(a, TagActivity.class);
        i.putExtra("EXTRA_TAG", tagInfo);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || imageView == null) {
            a.startActivity(i);
        } else {
            com.koushikdutta.ion.bitmap.BitmapInfo b = Ion.with(imageView).getBitmapInfo();
            // Falls back to an empty string when b is null, so the extra is always present on this
            // path.
            String key = b == null ? "" : b.key;
            i.putExtra("EXTRA_BITMAP_INFO", key);

            // The same string resource names both the view and the transition, which lets the
            // shared element be matched.
            imageView.setTransitionName(a.getString(R.string.transition_tag_picture));
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(a, imageView,
                    a.getString(R.string.transition_tag_picture));
            a.startActivity(i, options.toBundle());
        }
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }
}
