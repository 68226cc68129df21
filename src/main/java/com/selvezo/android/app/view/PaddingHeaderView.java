package com.selvezo.android.app.view;

import android.content.Context;
import android.view.View;

import com.selvezo.android.app.R;

/**
 * Blank list header as high as the action bar, so the first row starts below a toolbar laid over
 * the list.
 */
public class PaddingHeaderView extends View {

    private final int height;

    public PaddingHeaderView(Context context) {
        super(context);
        height = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
