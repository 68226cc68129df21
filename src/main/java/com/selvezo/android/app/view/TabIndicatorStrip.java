/*
 * This LinearLayout paints decorations over its tab children: an underline under the selected tab,
 * a bottom border, and vertical dividers between tabs. Callers push the scroll position and offset
 * through setScrollPosition. onDraw reads them with the active colorizer, which is the custom one
 * when set and otherwise the built-in SimpleColorizer. While the offset is above zero, the
 * underline slides and blends its colour toward the next tab. Every setter calls invalidate so the
 * new state is drawn.
 */
package com.selvezo.android.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws the indicator of the selected tab, a bottom border and dividers between the tabs.
 */
class TabIndicatorStrip extends LinearLayout {

  private final Paint selectedIndicatorPaint;
  private final Paint dividerPaint;
  private final Paint bottomBorderPaint;

  private final int bottomBorderThickness;
  private final int selectedIndicatorThickness;
  private final float dividerHeight;

  private final SimpleColorizer defaultColorizer;
  private SlidingTabLayout.TabColorizer customColorizer;

  private int selectedPosition;
  private float selectionOffset;

  TabIndicatorStrip(final Context context) {
    this(context, null);
  }

  private TabIndicatorStrip(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    // A ViewGroup skips onDraw by default, so this flag must be cleared or nothing here is
    // painted.
    setWillNotDraw(false);

    final float density = getResources().getDisplayMetrics().density;

    TypedValue outValue = new TypedValue();
    // With resolveRefs true, outValue.data ends up holding the theme's foreground colour as an
    // ARGB int.
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    final int themeForegroundColor = outValue.data;

    // The border keeps the foreground RGB with its alpha replaced by 38 out of 255.
    final int defaultBottomBorderColor =
        setColorAlpha(themeForegroundColor, (byte) 38);

    defaultColorizer = new SimpleColorizer();
    defaultColorizer.setIndicatorColors(0xFF33B5E5);
    defaultColorizer.setDividerColors(setColorAlpha(themeForegroundColor,
            (byte) 32));

    // Zero times any density is 0 px, so the bottom border rectangle drawn in onDraw has no
    // height.
    bottomBorderThickness = (int) (0f * density);
    bottomBorderPaint = new Paint();
    bottomBorderPaint.setColor(defaultBottomBorderColor);

    // The 2 dp height is converted to pixels and truncated, e.g. density 1.5 gives 3 px.
    selectedIndicatorThickness = (int) (2f * density);
    selectedIndicatorPaint = new Paint();

    // This is a fraction of the strip height, clamped to 0..1 in onDraw; 0.5 makes each divider
    // span the middle half.
    dividerHeight = 0.5f;
    dividerPaint = new Paint();
    dividerPaint.setStrokeWidth((int) (1f * density));
  }

  /**
   * Passing null makes the next draw fall back to the default colorizer.
   */
  void setCustomTabColorizer(final SlidingTabLayout.TabColorizer customTabColorizer) {
    customColorizer = customTabColorizer;
    invalidate();
  }

  /**
   * The array is stored as given and indexed modulo its length, so an empty array makes the next
   * draw throw ArithmeticException.
   */
  void setSelectedIndicatorColors(final int... colors) {
    // Make sure that the custom colorizer is removed
    customColorizer = null;
    defaultColorizer.setIndicatorColors(colors);
    invalidate();
  }

  /**
   * The offset is the fraction of the way toward tab position + 1; onDraw interpolates only when
   * it is above 0.
   */
  void setScrollPosition(final int position, final float positionOffset) {
    selectedPosition = position;
    selectionOffset = positionOffset;
    invalidate();
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    final int height = getHeight();
    final int childCount = getChildCount();
    // The clamp keeps dividers within the strip; e.g. height 48 with 0.5 gives 24 px.
    final int dividerHeightPx =
            (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
    final SlidingTabLayout.TabColorizer tabColorizer =
            customColorizer != null ? customColorizer : defaultColorizer;

    // Thick colored underline below the current selection
    if (childCount > 0) {
      // This assumes selectedPosition is a valid child index; getChildAt returns null otherwise.
      View selectedTitle = getChildAt(selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(selectedPosition);

      // The last tab has no neighbour to move toward, so it never interpolates.
      if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
        int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
        if (color != nextColor) {
          // Passing nextColor first means offset 0 keeps the current colour and offset 1 yields
          // the next one.
          color = blendColors(nextColor, color, selectionOffset);
        }

        // Draw the selection partway between the tabs
        View nextTitle = getChildAt(selectedPosition + 1);
        // The edge is interpolated linearly: left 0, next left 100 and offset 0.25 give 25.
        left = (int) (selectionOffset * nextTitle.getLeft() +
                (1.0f - selectionOffset) * left);
        right = (int) (selectionOffset * nextTitle.getRight() +
                (1.0f - selectionOffset) * right);
      }

      selectedIndicatorPaint.setColor(color);

      // The rectangle covers the bottom selectedIndicatorThickness pixels of the strip.
      canvas.drawRect(left, height - selectedIndicatorThickness, right,
              height, selectedIndicatorPaint);
    }

    // Thin underline along the entire bottom edge
    canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

    // Vertical separators between the titles
    int separatorTop = (height - dividerHeightPx) / 2;
    // One divider is drawn at the right edge of each child except the last, centred vertically;
    // e.g. height 48 and 24 px dividers start at y 12.
    for (int i = 0; i < childCount - 1; i++) {
      View child = getChildAt(i);
      dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
              separatorTop + dividerHeightPx, dividerPaint);
    }
  }

  /**
   * Set the alpha value of the {@code color} to be the given {@code alpha} value.
   */
  private static int setColorAlpha(int color, byte alpha) {
    // The RGB channels are kept and only the alpha byte is replaced.
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }

  /**
   * Blend {@code color1} and {@code color2} using the given ratio.
   *
   * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
   *              0.0 will return {@code color2}.
   */
  private static int blendColors(int color1, int color2, float ratio) {
    // Each channel is a weighted average truncated to int. Alpha is dropped, so the result is
    // opaque. Example: red 200 and 100 at ratio 0.25 gives 50 + 75 = 125.
    final float inverseRatio = 1f - ratio;
    float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
    float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
    float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
    return Color.rgb((int) r, (int) g, (int) b);
  }

  /**
   * The colours cycle by position modulo array length, so a single colour applies to every tab.
   */
  private static class SimpleColorizer implements SlidingTabLayout.TabColorizer {

    private int[] indicatorColors;
    private int[] dividerColors;

    @Override
    public final int getIndicatorColor(final int position) {
      // With 3 colours, position 4 maps to index 1.
      return indicatorColors[position % indicatorColors.length];
    }

    @Override
    public final int getDividerColor(final int position) {
      return dividerColors[position % dividerColors.length];
    }

    void setIndicatorColors(final int... colors) {
      indicatorColors = colors;
    }

    void setDividerColors(final int... colors) {
      dividerColors = colors;
    }
  }
}
