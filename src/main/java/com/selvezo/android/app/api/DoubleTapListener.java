package com.selvezo.android.app.api;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Click listener of a picture that tells a single tap from a double tap. A single tap is reported
 * through {@link DoubleTapCallback#onSingleTap} once the double-tap timeout has passed without a second
 * tap. A second tap within the timeout cancels it, pops the overlay (a heart drawn over the
 * picture) in and out, and is reported through {@link DoubleTapCallback#onDoubleTap}.
 */
public class DoubleTapListener implements View.OnClickListener {

    public interface DoubleTapCallback {
        /**
         * Single tap: open what the picture shows.
         */
        void onSingleTap(ImageView imageView);

        /**
         * Double tap: the overlay was shown over the picture.
         */
        void onDoubleTap(ImageView imageView);
    }

    private static final long OVERLAY_DURATION = 300;

    private final ImageView image;
    private final View overlay;
    private final DoubleTapCallback callback;

    private boolean waitingForSecondTap;

    private final Runnable singleTap = new Runnable() {
        @Override
        public void run() {
            waitingForSecondTap = false;
            callback.onSingleTap(image);
        }
    };

    public DoubleTapListener(ImageView image, View overlay, DoubleTapCallback callback) {
        this.image = image;
        this.overlay = overlay;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (waitingForSecondTap) {
            waitingForSecondTap = false;
            image.removeCallbacks(singleTap);
            showOverlay();
            callback.onDoubleTap(image);
        } else {
            waitingForSecondTap = true;
            image.postDelayed(singleTap, ViewConfiguration.getDoubleTapTimeout());
        }
    }

    private void showOverlay() {
        overlay.animate().setListener(null).cancel();
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(0f);
        overlay.setScaleX(0.5f);
        overlay.setScaleY(0.5f);
        overlay.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(OVERLAY_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Fades out again; the listener is replaced so this runs only once.
                        overlay.animate().alpha(0f).setDuration(OVERLAY_DURATION)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        overlay.setVisibility(View.INVISIBLE);
                                    }
                                }).start();
                    }
                }).start();
    }
}
