/*
 * An ImageView whose height is always set to its width times ratio, which is 1, so it is measured
 * as a square.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * resizes a ImageView to a square
 * 
 */
public class SquaredImageVIew extends ImageView {

	private final int ratio;
	
	public SquaredImageVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ratio = 1;
	}

	public SquaredImageVIew(Context context) {
		super(context);
		this.ratio = 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored: a width of 300 gives 300x300.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int adjustedHeight = width * ratio;
		setMeasuredDimension(width, adjustedHeight);
	}
}
