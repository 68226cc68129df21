/*
 * This ViewGroup places visible children in two columns, each child going into whichever column is
 * currently shortest, with 20 px gaps. onMeasure runs this assignment to find the tallest column
 * and size the view. onLayout repeats it with the measured sizes to position the children. Both
 * passes rely on findShortest, which breaks ties toward the current column.
 */
package com.selvezo.android.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WaterfallLayout extends ViewGroup {

  private final int columnCount = 2;
  private final int spacing = 20; // px

  public WaterfallLayout(Context context) {
    super(context);
  }

  public WaterfallLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WaterfallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public WaterfallLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // layout children horizontally with spacing of 20
    int arrayLength = columnCount;
    int shortestColumn = 0;

    int myWidth = MeasureSpec.getSize(widthMeasureSpec);
    // prepare child measure spec for column width. (total width - spacing) / columnCount
    int childWidth = MeasureSpec.makeMeasureSpec((myWidth - spacing) / columnCount, MeasureSpec.EXACTLY);
    // Children are measured with an unconstrained height, so each reports its natural height for
    // the fixed column width.
    int childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    final int[] columnHeight = new int[arrayLength];

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;

      child.measure(childWidth, childHeight);

      // add new child to the shortest column and adjust the height of the column
      columnHeight[shortestColumn] = child.getMeasuredHeight() + (columnHeight[shortestColumn] == 0 ? 0 : spacing) + columnHeight[shortestColumn];
      shortestColumn = findShortest(columnHeight, shortestColumn);
    }
    // after the last added child height, shortestColumn is always the shortest one
    int layoutHeight = 0;
    for (int i = 0; i < arrayLength; i++) {
      // A trailing gap is added under each column; heights 100 and 180 give a layout height of
      // 200.
      columnHeight[i] += spacing;
      layoutHeight = Math.max(columnHeight[i], layoutHeight);
    }
    setMeasuredDimension(myWidth, layoutHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int arrayLength = columnCount;

    int columnIndex = 0;
    int[] columnHeight = new int[arrayLength];

    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) continue;

      int width = child.getMeasuredWidth();
      int height = child.getMeasuredHeight();

      // The child's top edge sits below the column's current content, plus a gap if the column is
      // not empty.
      int childT = columnHeight[columnIndex] + (columnHeight[columnIndex] == 0 ? 0 : spacing);
      columnHeight[columnIndex] += height + (columnHeight[columnIndex] == 0 ? 0 : spacing);

      // The left edge is the column index times width plus spacing; with width 500, column 1
      // starts at 520.
      int childL = columnIndex * (width + spacing);

      // A child in the last column stretches to the parent's right edge (r - l).
      child.layout(childL, childT, arrayLength == columnIndex + 1 ? r - l : childL + width, columnHeight[columnIndex]);
      columnIndex = findShortest(columnHeight, columnIndex);
    }
  }

  private int findShortest(int[] columnHeight, int current) {
    // Starting from the current column with a strict less-than keeps the current column on ties.
    int shortest = current;
    for (int i = 0; i < columnCount; i++) {
      if (columnHeight[i] < columnHeight[shortest]) shortest = i;
    }
    return shortest;
  }
}
