/*
 * Autocomplete text field that can filter with nothing typed, and that keeps its own guess of
 * whether the soft keyboard is up. On focus it resets or refilters the text so suggestions appear
 * at once. When Back is pressed while the popup shows and the keyboard is believed visible, it
 * hides the keyboard first and consumes the key if that works, so the popup stays open.
 */
package com.selvezo.android.app.util.search;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.ClearableAutocompleteTextView;

public class InstantAutoComplete extends ClearableAutocompleteTextView {
    /**
     * Held here because the setThreshold override never passes the value to the superclass.
     */
    private int threshold;
    private boolean keyboardVisible;

    public InstantAutoComplete(Context context) {
        super(context);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Only a guess: true on focus or any other pre-IME key, false after focus loss or a hide
        // request.
        keyboardVisible = focused;
        Analytics.logDebug("INSTANT_AUTO_COMPL", "isKeyboardVisible:" + keyboardVisible);

        // Empty text is set again to "", going through the text-change path; otherwise the current
        // text is filtered directly with key code 0.
        if (focused && getText().toString().length() == 0) {
            setText("");
        } else if (focused && getAdapter() != null) {
            performFiltering(getText(), 0);
        }
    }

    @Override
    public void setThreshold(int i) {
        if (i < 0) {
            i = 0;
        }
        threshold = i;
    }

    @Override
    public boolean enoughToFilter() {
        // A threshold of 0 lets filtering run on empty text, which is what shows suggestions
        // before typing.
        return threshold == 0 || getText().length() >= threshold;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Analytics.logDebug("INSTANT_AUTO_COMPL", "pre IME");
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            Analytics.logDebug("INSTANT_AUTO_COMPL", "KEY BACK");

            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboardVisible) {
                Analytics.logDebug("INSTANT_AUTO_COMPL", "hide keyboard");
                boolean res = imm.hideSoftInputFromWindow(getWindowToken(), 0);
                keyboardVisible = false;

                // Returning true consumes Back so the popup stays; if hiding failed, the default
                // handling runs.
                if (res) {
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }
        }
        // Any key other than Back with the popup open marks the keyboard as visible again.
        this.keyboardVisible = true;

        return super.onKeyPreIme(keyCode, event);
    }
}
