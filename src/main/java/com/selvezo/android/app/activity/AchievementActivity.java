/*
 * Shows the achievements an action has just earned (for instance wishing products), over a blurred
 * copy of the screen it was opened from. Each achievement shows its picture, title, level and
 * description, and can be shared as text with its share link. Close returns to that screen.
 */
package com.selvezo.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Achievement;
import com.selvezo.android.app.model.AchievementSet;

import java.util.Map;

public class AchievementActivity extends BlurrableActivity {

    private static final String EXTRA_ACHIEVEMENTS = "EXTRA_ACHIEVEMENTS";

    private AchievementSet achievements;

    public static void start(Activity activity, AchievementSet achievements) {
        Intent intent = new Intent(activity, AchievementActivity.class);
        intent.putExtra(EXTRA_ACHIEVEMENTS, achievements);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);

        achievements = getIntent().getParcelableExtra(EXTRA_ACHIEVEMENTS);

        ViewGroup container = (ViewGroup) findViewById(R.id.achievementContainer);
        LayoutInflater inflater = getLayoutInflater();
        for (Achievement achievement : achievements.getList()) {
            container.addView(createAchievementView(inflater, container, achievement));
        }

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The blur of the previous screen may finish after this screen was created, so the background
     * is looked up again each time the screen shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Bitmap background = BlurrableActivity.getBlurredScreen();
        if (background != null) {
            ((ImageView) findViewById(R.id.backgroundImageView)).setImageBitmap(background);
        }
    }

    private View createAchievementView(LayoutInflater inflater, ViewGroup parent, final Achievement achievement) {
        View view = inflater.inflate(R.layout.view_cell_achievement, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(achievement.getTitle());
        ((TextView) view.findViewById(R.id.description)).setText(achievement.getDescription());
        ((TextView) view.findViewById(R.id.level))
                .setText(getString(R.string.achievement_level, achievement.getLevel()));
        Ion.with((ImageView) view.findViewById(R.id.imageView))
                .placeholder(R.drawable.round_placeholder)
                .load(achievement.getPicture_url());
        view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(achievement);
            }
        });
        return view;
    }

    private void share(Achievement achievement) {
        trackEvent("achievement", "share", achievement.getType(), achievement.getLevel());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, achievement.getDescription_share() + " " + achievement.getShare_url());
        startActivity(Intent.createChooser(intent, getString(R.string.achievement_share)));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public String getScreenName() {
        return "achievement";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        if (achievements != null && !achievements.getList().isEmpty()) {
            params.put("type", achievements.getList().get(0).getType());
        }
        return params;
    }
}
