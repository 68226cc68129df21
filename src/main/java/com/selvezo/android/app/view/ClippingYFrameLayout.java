package com.selvezo.android.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that leaves out the bottom strip of its content, clipY pixels high. Used for a
 * parallax header: when the header is moved down by clipY while the list scrolls, the clipped
 * strip is the part that would otherwise be drawn over the next row.
 */
public class ClippingYFrameLayout extends FrameLayout {

    private int clipY;

    public ClippingYFrameLayout(Context context) {
        super(context);
    }

    public ClippingYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClippingYFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClipY(int clipY) {
        if (this.clipY != clipY) {
            this.clipY = clipY;
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight() - clipY);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
