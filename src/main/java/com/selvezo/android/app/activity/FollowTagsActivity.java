/*
 * Runs a step where the user picks tags to follow before signing up. Tags from the launching
 * intent build a TagSelectionFragment, which is also handed the activity's selectedTags list and
 * reports changes through onTagSelectionChanged. After each change the views are recomputed from
 * that list's size: a title picked from a string array by count, a progress bar that fills at five
 * tags, and a Next button shown from five tags on. The selection survives recreation through
 * BundleCache under "FOLLOW_TAGS_ACTIVITY", written in onSaveInstanceState and read in onCreate
 * before the fragment gets the list. Next closes the timed analytics event begun in onCreate and
 * passes the selection to SignUpActivity.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.koushikdutta.ion.bitmap.Transform;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.TagSelectionFragment;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.util.BitmapUtils;
import com.selvezo.android.app.util.BlurConfig;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;

/**
 * Shows a list of Tags that the logged user can follow.
 */
public class FollowTagsActivity extends BaseActivity implements TagSelectionFragment.TagSelectionListener {

    /**
     * Its size drives the title, the progress bar and the Next button, and it is the list passed
     * on to SignUpActivity; on recreation it is refilled from the cached bundle.
     */
    private final ArrayList<TagInfo2> selectedTags = new ArrayList<TagInfo2>();
    /**
     * Filled from the "EXTRA_PRELOADED_TAGS" extra on every create, and used to build the fragment
     * on a fresh start.
     */
    private final ArrayList<TagInfo2> preloadedTags = new ArrayList<TagInfo2>();
    private View progressBar;
    private View bottomContainer;
    private TextView titleView;
    private Button nextButton;

    /**
     * Displays a list of Tags that the logged user can follow.
     *
     * @param activity      activity used to launch the new one
     * @param requestCode   not used
     * @param preloadedTags tags handed to the tag selection fragment
     */
    public static void start(BaseActivity activity, int requestCode, ArrayList<TagInfo2> preloadedTags) {
        Intent intent = new Intent(activity, FollowTagsActivity.class);
        // Read back in onCreate with getParcelableArrayListExtra under the same key, so the list's
        // elements must be Parcelable.
        intent.putExtra("EXTRA_PRELOADED_TAGS", preloadedTags);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is set up so it receives the restored selection; when this
        // returns null the selection starts empty.
        Bundle cachedState = BundleCache.getInstance().getBundleIfProvided("FOLLOW_TAGS_ACTIVITY", savedInstanceState);
        Intent intent = getIntent();
        // ArrayList.addAll throws NullPointerException on a null list, so the activity needs an
        // intent carrying this extra, as start() builds.
        preloadedTags.addAll(intent.<TagInfo2>getParcelableArrayListExtra("EXTRA_PRELOADED_TAGS"));

        if (cachedState != null) {
            selectedTags.addAll(cachedState.<TagInfo2>getParcelableArrayList("EXTRA_SELECTED_ITEMS"));
        }


        setContentView(R.layout.activity_follow_tags);
        bottomContainer = findViewById(R.id.bottomContainer);
        titleView = (TextView) findViewById(R.id.titleTextView);

        nextButton = (Button) findViewById(R.id.buttonNext);

        // On a fresh start a new fragment is added. After recreation the fragment manager has
        // already restored the fragment, so it is looked up and given this activity's new
        // selectedTags list instead.
        if (savedInstanceState == null) {
            TagSelectionFragment fragment = TagSelectionFragment.newInstance(preloadedTags);
            fragment.setSelectedTags(selectedTags);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        } else {
            TagSelectionFragment fragment = (TagSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            fragment.setSelectedTags(selectedTags);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the timed event started at the end of onCreate, with the number of selected
                // tags as its value.
                Analytics.finishTimedEvent(FollowTagsActivity.this, "style", "follow", "start", selectedTags.size());
                SignUpActivity.start(FollowTagsActivity.this, selectedTags);
            }
        });

        progressBar = findViewById(R.id.horizontalProgressBar);
        // Runs once at creation so a restored selection is reflected in the title, bar and button
        // straight away.
        updateSelectionViews();
        Analytics.trackTimedEvent(this, "style", "follow", "start", 0L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        // Only the selection is cached; the preloaded tags come back from the intent.
        bundle.putParcelableArrayList("EXTRA_SELECTED_ITEMS", selectedTags);
        BundleCache.getInstance().putBundle("FOLLOW_TAGS_ACTIVITY", bundle);
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    /**
     * Moves the bar sideways instead of resizing it: translationX of (progress - 1) * width leaves
     * progress * width on screen. With 2 tags on a 500 px bar, progress is 0.4 and translationX is
     * -300, so 200 px show; at five or more tags translationX is 0.
     */
    private void animateProgressBar() {

        final int count = selectedTags.size();

        // progress reaches the full width once five tags are selected
        float progress;
        if (count >= 5) {
            progress = 1;
        } else {
            progress = ((float) count) / 5;
        }


        // getWidth() is 0 until the bar has been laid out, which makes the translation 0 whatever
        // the count.
        int width = progressBar.getWidth();
        progressBar.animate().translationX((progress - 1) * width).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public String getScreenName() {
        return "home/follow";
    }

    @Override
    public void onTagSelectionChanged(TagInfo2 tag, boolean selected, int selectedCount) {
        // The callback's arguments are not read; everything is recomputed from selectedTags.
        updateSelectionViews();
        invalidateOptionsMenu();
    }

    private void updateSelectionViews() {

        final String[] messages = getResources().getStringArray(R.array.follow_styles_invites);

        final String title;
        // The count picks the message, clamped to the last entry: with a 4-entry array, 0 tags
        // shows messages[0] and 6 tags shows messages[3].
        if (selectedTags.size() < messages.length) {
            title = messages[selectedTags.size()];
        } else {
            title = messages[messages.length - 1];
        }


        final int count = selectedTags.size();

        // On the first selection while the container is hidden, it is revealed, the bar is parked
        // fully off to the left and the slide starts 300 ms later; in every other case the bar
        // animates straight to its new position.
        if (count > 0 && bottomContainer.getVisibility() == View.INVISIBLE) {
            bottomContainer.setVisibility(View.VISIBLE);

            progressBar.setTranslationX(-progressBar.getWidth());

            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateProgressBar();
                }
            }, 300L);
        } else {
            animateProgressBar();
        }

        showTitle(title);

        // Same five-tag threshold as a full progress bar.
        if (count >= 5) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    void showTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Ion bitmap transform that blurs each source bitmap with BitmapUtils.applyBlur, using the
     * radius and strategy from its BlurConfig.
     */
    public static class BlurTransformation implements Transform {

        private final BlurConfig params;
        private final RenderScript renderScript;
        private final Activity activity;

        public BlurTransformation(BlurConfig params, RenderScript renderScript, Activity activity) {
            this.params = params;
            this.renderScript = renderScript;
            this.activity = activity;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            return BitmapUtils.applyBlur(renderScript, activity, source, params.getRadius(), params.getStrategy());
        }

        @Override
        public String key() {
            return "blur";
        }
    }
}
