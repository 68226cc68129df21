/*
 * Lists the tags of one explore category (CategoryTagListFragment) under a toolbar titled with the
 * category's name; its menu sorts them. The category picture that was tapped is where the screen
 * grows from.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.fragment.taglist.CategoryTagListFragment;
import com.selvezo.android.app.model.TagCategory;

import java.util.Map;

public class CategoryActivity extends BaseActivity {

    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    private TagCategory category;

    /**
     * With a picture the new screen scales up from it; without one it opens normally.
     */
    public static void start(Activity activity, TagCategory category, ImageView imageView) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);

        if (imageView == null) {
            activity.startActivity(intent);
        } else {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(imageView, 0, 0,
                    imageView.getWidth(), imageView.getHeight());
            activity.startActivity(intent, options.toBundle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureSignedIn()) return;

        setContentView(R.layout.activity_fragment_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        setScreenTitle(category.getName());

        // No sort order is given, so the server's own order applies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, CategoryTagListFragment.newInstance(category, null)).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category, menu);
        return true;
    }

    /**
     * A sort order replaces the list with the category's tags in that order (the server's order
     * values popular, recent and name).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String sort = null;
        if (item.getItemId() == R.id.sort_popular) {
            sort = "popular";
        } else if (item.getItemId() == R.id.sort_recent) {
            sort = "recent";
        } else if (item.getItemId() == R.id.sort_name) {
            sort = "name";
        }
        if (sort == null) {
            return super.onOptionsItemSelected(item);
        }
        item.setChecked(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, CategoryTagListFragment.newInstance(category, sort)).commit();
        return true;
    }

    @Override
    public String getScreenName() {
        return "category";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        if (category != null) {
            params.put("name", category.getName());
        }
        return params;
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }
}
