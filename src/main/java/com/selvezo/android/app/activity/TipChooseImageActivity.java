/*
 * Lets the user pick a picture for a tip suggestion. The suggestion from the intent goes to a
 * TipFragment. When that grid reports a selection through OnPostSelectedListener, the thumbnail
 * URL is returned as the activity result. launch and getThumbUrl are the caller's side of that
 * exchange, and TipActivity uses them with its own request code.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.media.BaseGridFragment;
import com.selvezo.android.app.fragment.media.TipFragment;
import com.selvezo.android.app.model.TipSuggestion;

public class TipChooseImageActivity extends BaseActivity implements BaseGridFragment.OnPostSelectedListener {
    private TipSuggestion tipSuggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tipSuggestion = getIntent().getParcelableExtra("EXTRA_TIP_SUGGESTION");

        setContentView(R.layout.activity_fragment_toolbar);

        if (savedInstanceState == null) {
            TipFragment fragment = TipFragment.newInstance(tipSuggestion);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        setTitle(R.string.choose_a_picture);
    }

    @Override
    public String getScreenName() {
        return "tip/chooseImage";
    }

    public static void launch(Context from, int requestCode, TipSuggestion tipSuggestion, View shared) {
        // from must be an Activity; any other Context fails this cast.
        Activity activity = (Activity) from;
        // The same name is set on the view and passed to the options, so the shared element
        // matches on both screens.
        ViewCompat.setTransitionName(shared, "tipTransition");
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shared,
                "tipTransition");

        Intent intent = new Intent(activity, TipChooseImageActivity.class);
        intent.putExtra("EXTRA_TIP_SUGGESTION", tipSuggestion);

        activity.startActivityForResult(intent, requestCode, options.toBundle());
    }

    @Override
    public void onPostSelected(String imageUrl, String thumbUrl) {
        Intent intent = new Intent();
        // Only thumbUrl is returned; getThumbUrl reads it back under the same key.
        intent.putExtra("EXTRA_THUMB_URL", thumbUrl);

        setResult(RESULT_OK, intent);

        finish();
    }

    public static String getThumbUrl(Intent data) {
        return data.getStringExtra("EXTRA_THUMB_URL");
    }
}
