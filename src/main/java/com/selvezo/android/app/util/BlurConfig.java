/*
 * Holds fixed blur settings: radius 16, sample scale 8 and the RS_GAUSS_FAST strategy, with no
 * setters to change them.
 */
package com.selvezo.android.app.util;

import com.selvezo.android.app.util.blur.BlurType;

public class BlurConfig {
    private int radius = 16;

    private int sampleScale = 8;

    private final BlurType strategy = BlurType.RS_GAUSS_FAST;

    public int getRadius() {
        return radius;
    }

    public int getSampleScale() {
        return sampleScale;
    }

    public BlurType getStrategy() {
        return strategy;
    }
}
