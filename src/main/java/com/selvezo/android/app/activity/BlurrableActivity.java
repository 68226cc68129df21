/*
 * A screen that can be shown blurred behind a screen opened over it (AchievementActivity).
 * scheduleBlurRetries takes a downscaled snapshot of the window, blurs it with RenderScript and
 * keeps the result for the next screen. While the window has no size yet, or the snapshot or blur
 * fails, the attempt is repeated a few times, a short delay apart.
 */
package com.selvezo.android.app.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selvezo.android.app.util.BitmapUtils;
import com.selvezo.android.app.util.BlurConfig;
import com.selvezo.android.app.util.log.Analytics;

public abstract class BlurrableActivity extends BaseActivity {

    private static final int MAX_BLUR_ATTEMPTS = 5;
    private static final long BLUR_RETRY_DELAY_MS = 200L;

    /**
     * The last blurred snapshot, shared with the screen opened on top; null until one succeeded.
     */
    private static Bitmap blurredScreen;

    public static Bitmap getBlurredScreen() {
        return blurredScreen;
    }

    /**
     * Drops the previous snapshot and blurs the current window, retrying until it works or the
     * attempts run out.
     */
    public void scheduleBlurRetries() {
        blurredScreen = null;
        attemptBlur(1);
    }

    private void attemptBlur(final int attempt) {
        final View window = getWindow().getDecorView();
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            try {
                blurredScreen = blur(window);
                return;
            } catch (RuntimeException e) {
                Analytics.logError("BLURRABLE_ACTIVITY", "blur attempt " + attempt + " failed", e);
            }
        }

        if (attempt < MAX_BLUR_ATTEMPTS) {
            window.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        attemptBlur(attempt + 1);
                    }
                }
            }, BLUR_RETRY_DELAY_MS);
        }
    }

    /**
     * Draws the view at 1/sampleScale of its size, then blurs that copy with the configured radius.
     */
    private Bitmap blur(View view) {
        BlurConfig config = new BlurConfig();
        int scale = config.getSampleScale();
        Bitmap snapshot = Bitmap.createBitmap(Math.max(1, view.getWidth() / scale),
                Math.max(1, view.getHeight() / scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.scale(1f / scale, 1f / scale);
        view.draw(canvas);
        return BitmapUtils.applyBlur(getRenderScript(), this, snapshot, config.getRadius(), config.getStrategy());
    }
}
