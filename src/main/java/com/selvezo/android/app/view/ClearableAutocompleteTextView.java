package com.selvezo.android.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete text field with a clear button drawn at its end. The owner turns the button on
 * and off with {@link #setClearEnabled(boolean)}; a tap on it empties the field.
 */
public class ClearableAutocompleteTextView extends AutoCompleteTextView {

    private Drawable clearDrawable;
    private boolean clearEnabled;

    public ClearableAutocompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutocompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Sized to the text line, so the field keeps its height when the button appears.
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        setOnTouchListener(new ClearTouchListener());
        showClearButton(false);
    }

    /**
     * Shows or hides the clear button.
     */
    public void setClearEnabled(boolean enabled) {
        if (clearEnabled != enabled) {
            clearEnabled = enabled;
            showClearButton(enabled);
        }
    }

    private void showClearButton(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    private class ClearTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!clearEnabled) {
                return false;
            }
            // The button covers the end of the field, inside the right padding.
            int buttonStart = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= buttonStart) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                return true;
            }
            return false;
        }
    }
}
