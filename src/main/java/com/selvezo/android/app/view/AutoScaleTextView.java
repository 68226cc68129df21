package com.selvezo.android.app.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text size until the text fits its width (used for
 * counters in small badges, where "9" and "999" must both fit). The size given in the layout is
 * the largest one used.
 */
public class AutoScaleTextView extends TextView {

    /**
     * Smallest text size, in scaled pixels.
     */
    private static final float MIN_TEXT_SIZE_SP = 6f;

    private final Paint measurePaint = new Paint();
    private float maxTextSize;
    private float minTextSize;

    public AutoScaleTextView(Context context) {
        super(context);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        setSingleLine(true);
    }

    private void refitText(CharSequence text, int viewWidth) {
        if (viewWidth <= 0 || text == null) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        float size = maxTextSize;
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // One pixel at a time from the largest size down, until the text fits or the minimum is
        // reached.
        while (size > minTextSize && measurePaint.measureText(text, 0, text.length()) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText(), w);
        }
    }
}
