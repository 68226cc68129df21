/*
 * Lists who wants an item, from an Action passed as EXTRA_WANT, in a WantListFragment, and titles
 * the screen with that action's count. The two launchers differ only in where the Action comes
 * from: the look's actions or a garment's.
 */
package com.selvezo.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.WantListFragment;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.CountFormatter;

public class WantListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Action want = getIntent().getParcelableExtra("EXTRA_WANT");

        if (savedInstanceState == null) {
            WantListFragment fragment = WantListFragment.newInstance(want);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

        // Runs on every creation, not only the first; want must be non-null since getCount is
        // called on it directly.
        showAskCount(want.getCount());
    }

    @Override
    public String getScreenName() {
        return "garment/wanters";
    }

    void showAskCount(int askCount) {
        // The plural form is chosen by askCount, and the number text comes from CountFormatter.
        setScreenTitle(getResources().getQuantityString(R.plurals.ask_count, askCount, CountFormatter.format(askCount)));
    }

    public static void launch(FragmentActivity from, Look2 look) {
        // Takes the look's want action; launchForGarment builds the same extra from the garment
        // instead, so this screen cannot tell the two apart.
        Action want = look.getActions().getWant();

        final Intent i = new Intent(from, WantListActivity.class);
        i.putExtra("EXTRA_WANT", want);
        from.startActivity(i);
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    public static void launchForGarment(FragmentActivity from, Look2 look, Garment2 garment) {
        Action want = garment.getActions().getWant();

        final Intent i = new Intent(from, WantListActivity.class);
        i.putExtra("EXTRA_WANT", want);

        from.startActivity(i);
    }
}
