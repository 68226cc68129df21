/*
 * Turns a bitmap into a circular ARGB_8888 copy by filling a rounded square with the source
 * through a clamped BitmapShader, with a corner radius of half the side.
 */
package com.selvezo.android.app.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.koushikdutta.ion.bitmap.Transform;
import com.selvezo.android.app.util.log.Analytics;

public class CircleTransform implements Transform {
    @Override
    public synchronized Bitmap transform(final Bitmap source) {

        // The side is the shorter edge and drawing starts at the origin, so a 200x100 source gives
        // a 100x100 circle cut from its left 100x100 area; an odd side such as 101 gives an
        // integer radius of 50.
        int diameter = Math.min(source.getWidth(), source.getHeight());
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rect = new RectF(0f, 0f, diameter, diameter);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        try {
            final Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            canvas.drawRoundRect(rect, diameter/2, diameter/2, paint);
            return output;
        } catch (OutOfMemoryError e) {
            Analytics.logMessage("ROUND_TRANSFORMATION","OOM ERROR");
            return null;
        }
    }

    @Override
    public String key() {
        return "round";
    }
}
