/*
 * This ViewPager sizes its height to the current page's fragment view. It also holds the adapter
 * in pagerAdapter, passing it to ViewPager only while attached to a window. Detaching clears the
 * adapter, and attaching sets it again and reconnects the TitlePageIndicator.
 */
package com.selvezo.android.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.viewpagerindicator.TitlePageIndicator;

public class WrapContentViewPager extends ViewPager {

  private PagerAdapter pagerAdapter;

  @SuppressLint("NewApi")
  public void setTitlePageIndicator(
          TitlePageIndicator titleIndicator) {
    this.titleIndicator = titleIndicator;
    // While detached the indicator is hooked up only in onAttachedToWindow.
    if (getWindowToken() != null) {
      this.titleIndicator.setViewPager(this);
    }
  }

  private TitlePageIndicator titleIndicator;

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    if (pagerAdapter != null) {
      // Setting the remembered adapter again on reattach makes the pager rebuild its pages.
      super.setAdapter(pagerAdapter);
    }

    if (titleIndicator != null) {
      titleIndicator.setViewPager(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // release the adapter while detached; it is set again on attach
    super.setAdapter(null);
  }


  @SuppressLint("NewApi")
  @Override
  public void setAdapter(PagerAdapter adapter) {
    // The adapter is always remembered; it reaches ViewPager now only if the view has a window
    // token.
    pagerAdapter = adapter;
    if (getWindowToken() != null) {
      super.setAdapter(pagerAdapter);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int mode = MeasureSpec.getMode(heightMeasureSpec);
    if (mode == MeasureSpec.AT_MOST) {
    }

    int matchWidth = getMeasuredWidth();
    if (getAdapter() == null) {
      return;
    }
    // The adapter must produce Fragment items; any other item type makes the cast below throw
    // ClassCastException.
    Object obj = getAdapter().instantiateItem(this, getCurrentItem());

    int h = 0;
    View fragmentView = ((Fragment) obj).getView();
    if (fragmentView != null) {
      // get fragment height required
      fragmentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
              matchWidth, MeasureSpec.UNSPECIFIED));
      h = fragmentView.getMeasuredHeight();
    }

    // The height is the fragment view's height plus vertical padding, or just the padding if the
    // fragment has no view yet.
    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
            h + getPaddingBottom() + getPaddingTop(),
            MeasureSpec.EXACTLY);

    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    // A further layout and redraw are requested from the message queue after this measure pass.
    post(new Runnable() {
      @Override
      public void run() {
        requestLayout();
        invalidate();
      }
    });
  }

  protected WrapContentViewPager() {
    super(null);
  }

  public WrapContentViewPager(Context context) {
    super(context);
  }

  public WrapContentViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

}
