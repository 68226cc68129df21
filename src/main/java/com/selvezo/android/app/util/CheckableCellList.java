/*
 * A RelativeLayout that reads and changes its checked state through a child view with id checkBox,
 * so every Checkable call goes to that child and the layout keeps no state of its own.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.selvezo.android.app.R;

public class CheckableCellList extends RelativeLayout implements Checkable {

	public CheckableCellList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckableCellList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableCellList(Context context) {
		super(context);
	}

	/**
	 * The layout must contain a view with this id that implements Checkable, or these calls fail.
	 */
	@Override
	public void setChecked(boolean checked) {
		((Checkable) this.findViewById(R.id.checkBox)).setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return ((Checkable) this.findViewById(R.id.checkBox)).isChecked();
	}

	@Override
	public void toggle() {
		this.setChecked(!this.isChecked());
	}

}
