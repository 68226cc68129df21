/*
 * Shows one tip of a look with its comments and a form to add one (CommentsFragment). The
 * fragment sets RESULT_OK once a comment was sent, so the caller can reload the look.
 */
package com.selvezo.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.tips.CommentsFragment;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;

import java.util.Map;

public class CommentListActivity extends BaseActivity {

    private static final String EXTRA_LOOK = "EXTRA_LOOK";
    private static final String EXTRA_TIP = "EXTRA_TIP";

    private Tip2 tip;

    /**
     * Started for a result from the fragment, so the fragment's onActivityResult gets requestCode.
     */
    public static void start(Fragment fragment, Look2 look, Tip2 tip, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CommentListActivity.class);
        intent.putExtra(EXTRA_LOOK, look);
        intent.putExtra(EXTRA_TIP, tip);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureSignedIn()) return;

        setContentView(R.layout.activity_fragment_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setScreenTitle(getString(R.string.comments));

        Look2 look = getIntent().getParcelableExtra(EXTRA_LOOK);
        tip = getIntent().getParcelableExtra(EXTRA_TIP);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, CommentsFragment.newInstance(look, tip)).commit();
        }
    }

    @Override
    public String getScreenName() {
        return "tip/comments";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        if (tip != null) {
            params.put("id", tip.getId());
        }
        return params;
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }
}
