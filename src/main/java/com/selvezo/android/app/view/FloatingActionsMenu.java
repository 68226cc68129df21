package com.selvezo.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

/**
 * Vertical column of floating action buttons. The buttons start collapsed (hidden at the bottom
 * of the column) and {@link #expand()} lets them rise into place one after the other;
 * {@link #moveTo(int, int)} places the column above a point of the window.
 */
public class FloatingActionsMenu extends LinearLayout {

    private static final long ANIMATION_DURATION = 250;
    /**
     * Delay between two buttons, the lowest one starting first.
     */
    private static final long ANIMATION_STAGGER = 50;

    private boolean expanded;

    public FloatingActionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!expanded) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAlpha(0f);
                child.setVisibility(INVISIBLE);
            }
        }
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        int count = getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            // Each button rises from the bottom of the column to its own place.
            float startY = getHeight() - child.getTop();
            child.setTranslationY(startY > 0 ? startY : 0f);
            child.setVisibility(VISIBLE);
            child.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay((count - 1 - i) * ANIMATION_STAGGER)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
    }

    /**
     * Places the menu above the point (x, y) of the window: its left edge at x and its bottom
     * edge at y, so the buttons rise over whatever lies below y.
     */
    public void moveTo(int x, int y) {
        int[] parentLocation = new int[2];
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.getLocationInWindow(parentLocation);
        }
        setX(x - parentLocation[0]);
        setY(y - parentLocation[1] - getHeight());
    }
}
