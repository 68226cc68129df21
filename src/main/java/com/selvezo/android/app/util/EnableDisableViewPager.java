/*
 * A ViewPager whose paging by swipe can be switched off; it starts disabled, since enabled
 * defaults to false.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EnableDisableViewPager extends ViewPager{
    private boolean enabled;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // While disabled, touches are never intercepted, so the pager does not take gestures away
        // from its children.
        return (enabled) && super.onInterceptTouchEvent(ev);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected EnableDisableViewPager() {
        super(null);
    }

    public EnableDisableViewPager(Context context) {
        super(context);
    }

    public EnableDisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
