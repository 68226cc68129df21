package com.selvezo.android.app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for the current display.
 */
public class DisplayUtils {

    /**
     * dp to pixels, unrounded: 10dp on a density 3 screen gives 30.0.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * dp to whole pixels, rounded to the nearest.
     */
    public static int toPixels(int dp, Context context) {
        return Math.round(dpToPx(dp, context));
    }

    /**
     * The height of the action bar in the context's theme, in pixels; 0 when the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
