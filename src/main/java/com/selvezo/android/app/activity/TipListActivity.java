/*
 * Lists the tips on one look, passed as a Look2 extra, in a LookTipsFragment, and puts the tip
 * count in the action bar when the look carries it.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.tips.LookTipsFragment;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.CountFormatter;

public class TipListActivity extends BlurrableActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Look2 look = getIntent().getParcelableExtra("EXTRA_LOOK");

        // Each level is checked, so a look without stats or tip stats keeps the default title
        // instead of failing.
        if (look != null && look.getStats() != null && look.getStats().getTips() != null) {
            int count = look.getStats().getTips().getCount();
            // getQuantityString picks the plural form by count while CountFormatter supplies the
            // displayed number; in English, a count of 1 selects the singular form.
            getSupportActionBar().setTitle(
                    getResources().getQuantityString(R.plurals.tip_count, count, CountFormatter.format(count)));
        }

        if (savedInstanceState == null) {
            // look is passed on even when null.
            LookTipsFragment lookTipsFragment = LookTipsFragment.newInstance(look);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, lookTipsFragment).commit();
        }
    }

    @Override
    public String getScreenName() {
        return "look/tips";
    }

    public static void launch(Activity sourceActivity, Look2 look) {
        final Intent i = new Intent(sourceActivity, TipListActivity.class);
        i.putExtra("EXTRA_LOOK", look);
        sourceActivity.startActivity(i);
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }
}
