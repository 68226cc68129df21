/*
 * An EditText whose keyboard enter key triggers the Done action even when the field is multi-line.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * returns the im.done action via the multi-line return key as well
 */
public class MultiLineActionDoneEditText extends EditText {

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// When the action is Done, its bits are cleared and Done is set again.
		int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
		if (imeActions == EditorInfo.IME_ACTION_DONE) {
			outAttrs.imeOptions ^= imeActions;
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}
		// TextView sets IME_FLAG_NO_ENTER_ACTION on multi-line fields so enter inserts a newline;
		// clearing it lets the keyboard offer the action on the enter key instead.
		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return connection;
	}

	protected MultiLineActionDoneEditText() {
		super(null);
	}

	public MultiLineActionDoneEditText(Context context) {
		super(context);
	}

	public MultiLineActionDoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
};
