/*
 * Draws a full-view translucent layer with a transparent round hole and a pulsing ring around a
 * target point, and filters touches so that only the hole reaches normal View handling. Callers
 * place the hole with setCirclePosition and drive the animation with startPulse and stopPulse,
 * which post messages to PulseHandler; each handled tick changes pulseOffset and repaints. All
 * drawing goes to an offscreen bitmap in redraw, and onDraw copies that bitmap to the screen. The
 * bitmap exists only after onSizeChanged has seen a non-zero size.
 */
package com.selvezo.android.app.util.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvezo.android.app.R;
import com.selvezo.android.app.util.log.Analytics;

/**
 * A translucent view with a punched, pulsating round hole.
 */
public class PunchedOverlay extends View {

    private int viewWidth;
    private int viewHeight;
    private int circleX;
    private int circleY;
    private int circleRadius;

    /**
     * Pixels the animation adds to the hole and ring radius; it stays 0 until the first pulse
     * step.
     */
    private int pulseOffset = 0;
    private final Paint backgroundPaint = new Paint();
    private final Paint clearPaint = new Paint();
    private final Paint ringPaint = new Paint();
    private final Paint bitmapPaint = new Paint();
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    /**
     * Created in init on the thread that constructs the view, so pulse messages are handled on
     * that thread.
     */
    private Handler handler;

    /**
     * Cycles the pulsing animation.
     */
    private class PulseHandler extends Handler {

        /**
         * True while a chain of delayed OVERLAY_PULSE messages should continue. OVERLAY_START is
         * ignored while this is set, so it never starts a second chain.
         */
        private boolean pulsing = false;
        private boolean ascending;
        private double pulsePhase = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clearing the flag and dropping the pulse message already in the queue ends the
                // chain, so a start that follows at once runs a single new chain.
                case OVERLAY_STOP:
                    pulsing = false;
                    removeMessages(OVERLAY_PULSE);
                    break;
                case OVERLAY_START:
                    if (!pulsing) {
                        pulsing = true;
                        advancePulse();
                    }
                    break;
                case OVERLAY_PULSE:
                    if (pulsing) {
                        advancePulse();
                    }
                    break;
            }
        }

        private void advancePulse() {
            stepPulse();
            redraw();
            // Reschedules itself every 40 ms, so one full swell and shrink of 16 steps takes about
            // 640 ms.
            handler.sendEmptyMessageDelayed(OVERLAY_PULSE, 40);
        }

        private void stepPulse() {
            if (ascending) {
                pulsePhase++;
            } else {
                pulsePhase--;
            }
            // The phase runs between 0 and 8, so the offset grows from 5 to 17 pixels; phase 3
            // gives 5 + 4.5 = 9.5, truncated to 9. The very first step goes down from 0 to -1,
            // giving 3, before the phase turns upward.
            pulseOffset = (int) (
                    5 +
                    1.5 * pulsePhase
            );
            if (pulsePhase >= 8) {
                ascending = false;
            }
            if (pulsePhase <= 0) {
                ascending = true;
            }
        }
    }

    public PunchedOverlay(Context context) {
        super(context);
        init();
    }

    public PunchedOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PunchedOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PunchedOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // If size is > 0 then allocate bitmap.
        if (viewWidth > 0 && viewHeight > 0) {
            // A failed allocation is only logged. allocateBitmap has already cleared
            // overlayBitmap, so onDraw then draws nothing.
            try {
                allocateBitmap(w, h);
                redraw();
            } catch(OutOfMemoryError e) {
                Analytics.logInfo("OutOfMemoryError tutorial");
            }
        }
    }

    /**
     * Draws the view.
     *
     * @param canvas Canvas reference.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw bitmap.
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, 0, 0, bitmapPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Handles touch events on the hole or outside the hole.
     *
     * Events inside the hole will be passed down to the underlying view and possibly to the target view.
     * Events outside the hole are "swallowed".
     *
     * @param event Touch event passed to us by the system.
     * @return true if the event has been handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hole test uses a square twice the radius wide around the centre, not the true
        // circle, so touches just outside the ring at the corners still pass to View handling.
        if (Math.abs(circleX - event.getX()) < circleRadius &&
            Math.abs(circleY - event.getY()) < circleRadius){
            return super.onTouchEvent(event);
        }

        // Outside that square, the touch is consumed whenever the centre lies inside the view and
        // a radius is set. Normal View handling runs only when the centre is off the view or
        // before setCirclePosition has been called.
        return circleY <= viewHeight && circleX <= viewWidth &&
                circleX >= 0 && circleY >= 0 && circleRadius != 0 ||
                super.onTouchEvent(event);
    }

    public void startPulse() {
        handler.sendEmptyMessage(OVERLAY_START);
    }

    public void stopPulse() {
        handler.sendEmptyMessage(OVERLAY_STOP);
    }

    /**
     * target holds x, y and radius as computed by TutorialFragment. The radius is clamped to
     * 50..150, so 40 becomes 50 and 200 becomes 150.
     */
    public void setCirclePosition(int[] target) {
        this.circleX = target[0];
        this.circleY = target[1];
        this.circleRadius = target[2];
        this.circleRadius = Math.max(circleRadius, 50);
        this.circleRadius = Math.min(circleRadius, 150);
        redraw();
    }

    /**
     * Creates paints and initializes instance variables.
     *
     * The bitmap is allocated later, in the onSizeChanged callback.
     */
    private void init() {
        setWillNotDraw(false);
        setFocusable(false);
        initPaints();

        handler = new PulseHandler();
    }

    private void initPaints() {
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.tutorial_overlay));
        clearPaint.setColor(getContext().getResources().getColor(R.color.white));
        clearPaint.setAlpha(170);
        // With the CLEAR transfer mode, the fill wipes the hole to fully transparent, so the
        // paint's colour and alpha do not affect the result.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setStrokeWidth(5);
        ringPaint.setColor(getContext().getResources().getColor(R.color.pink));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
    }

    /**
     * Allocates the bitmap and creates a new canvas for the given size.
     *
     * @param width Width for the bitmap.
     * @param height Height for the bitmap.
     */
    private void allocateBitmap(int width, int height) {
        if (overlayBitmap != null) {
            overlayBitmap = null;
        }
        overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        overlayCanvas = new Canvas(overlayBitmap);
    }

    private void redraw() {
        if (overlayCanvas != null) {
            // Wipes the previous frame first; otherwise the translucent background would darken
            // with each pass and earlier rings would stay visible.
            overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            overlayCanvas.drawColor(backgroundPaint.getColor());
            // The hole is 10 pixels smaller than the ring, which leaves a band of overlay between
            // the clear area and the ring; with radius 80 and offset 9, the hole is 79 and the
            // ring 89.
            overlayCanvas.drawCircle(circleX, circleY, circleRadius + pulseOffset - 10, clearPaint);
            overlayCanvas.drawCircle(circleX, circleY, circleRadius + pulseOffset, ringPaint);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    private static final int OVERLAY_START = 1001;
    private static final int OVERLAY_STOP = 7;
    private static final int OVERLAY_PULSE = OVERLAY_START - 1;
}
