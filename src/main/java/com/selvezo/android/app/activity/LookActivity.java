/*
 * Displays a single look by hosting a LookFragment under a back-arrow toolbar. Callers build the
 * intent with the look as a parcelable extra. On Lollipop and later, startWithTransition also
 * attaches the image's cache key and starts a shared-element transition from the tapped picture.
 * onCreate postpones the enter transition, requires a signed-in user, reads the extras and hands
 * them to the fragment on first creation. Upload completions are passed to the base class except
 * for the look shown here.
 */
package com.selvezo.android.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.LookFragment;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.LookToUpload;

/**
 * Allows users to visualize a look.
 *
 */
public class LookActivity extends BlurrableActivity {

    private Look2 look;
    private boolean unmerged;
    private String bitmapInfo;
    
    @Override
	public boolean shouldLockOrientation() {
		return false;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow transition
        if (savedInstanceState == null) {
            // Postponed only on first creation and before the sign-in check; the enter transition
            // then waits until startPostponedEnterTransition is called.
            android.support.v4.app.ActivityCompat.postponeEnterTransition(this);
        }

        // When the user is not signed in, setup stops here and no layout or fragment is created.
        if (!ensureSignedIn()) return;

        if (savedInstanceState == null) {
            // Get data from intent
            Intent intent = getIntent();
            look = intent.getParcelableExtra(EXTRA_LOOK_OK);
            bitmapInfo = intent.getStringExtra(EXTRA_BITMAP_INFO);
            unmerged = intent.getBooleanExtra(EXTRA_UNMERGED, false);
        } else {
            // On restore only the look is read again; bitmapInfo and unmerged are needed only to
            // build the fragment, which is not rebuilt on restore.
            look = getIntent().getParcelableExtra(EXTRA_LOOK_OK);
        }

        setContentView(R.layout.activity_look);

        if (savedInstanceState == null) {
            LookFragment fragment = LookFragment.newInstance(look, unmerged, bitmapInfo);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        configureToolbar(getSupportActionBar());
    }

    private void configureToolbar(ActionBar actionBar) {
        actionBar.show();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle((CharSequence) null);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(0.0F);
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    // Start look activity for result --------------------------------------------------------------

    private final static String EXTRA_LOOK_OK = "EXTRA_LOOK_OK";

    public static Intent newIntent(Context context, Look2 look) {
        Intent i = new Intent(context, LookActivity.class);
        i.putExtra(EXTRA_LOOK_OK, look);
        return i;
    }

    private final static String EXTRA_BITMAP_INFO = "EXTRA_BITMAP_INFO";
    /**
     * Public, unlike the other keys, so code outside this class can set it; the intent builders
     * here never do, so it reads as false unless added elsewhere.
     */
    public final static String EXTRA_UNMERGED = "EXTRA_UNMERGED";

    @SuppressLint("NewApi")
	public static void startWithTransition(Activity activity, Look2 look, View imageView, int activityResultCode) {
        Intent i = buildIntent(activity, look);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && imageView != null
                && (imageView instanceof ImageView)) {

            // Ion's key for the bitmap already in the view, or an empty string when Ion reports
            // none, is passed to the new screen as EXTRA_BITMAP_INFO.
            BitmapInfo r = Ion.with((ImageView) imageView).getBitmapInfo();
            String bitmapInfo = r != null ? r.key : "";

            i.putExtra(EXTRA_BITMAP_INFO, bitmapInfo);
            // The same transition name is given to the view and to makeSceneTransitionAnimation,
            // which pairs the view with the element of that name in the new screen.
            imageView.setTransitionName(activity.getString(R.string.transition_look_picture));
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            activity.startActivityForResult(i, activityResultCode,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView,
                            activity.getString(R.string.transition_look_picture)).toBundle());
        } else {
            // Older platforms, a null view or a view that is not an ImageView get a plain start
            // with no bitmap key.
            activity.startActivityForResult(i, activityResultCode);
        }
    }

    public static Intent buildIntent(Context activity, Look2 look) {
        Intent i = new Intent(activity, LookActivity.class);
        i.putExtra(EXTRA_LOOK_OK, look);
        return i;
    }

    @Override
    public void onUploadCompleted(LookToUpload look) {
        // The comparison is by identity, so only the exact Look2 object shown here is skipped; any
        // other completed look, including an equal copy, goes to the base handling.
        if (look.getCreatedLook() != this.look) {
            super.onUploadCompleted(look);
        }
    }
}
