/*
 * Blurs bitmaps through RenderScript and cuts out the part of a bitmap that lies under a view, for
 * bitmaps held at a reduced scale.
 */
package com.selvezo.android.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.view.View;

import com.selvezo.android.app.util.blur.renderscript.RenderScriptBlur;
import com.selvezo.android.app.util.blur.BlurType;

/**
 * bitmap utils
 * 
 * 
 */
public class BitmapUtils {

	public static Bitmap applyBlur(RenderScript renderScript, Context context, Bitmap sentBitmap, int radius, BlurType blurType) {
		Bitmap result = sentBitmap;
		// Only RS_GAUSS_FAST blurs; any other type falls through and the input bitmap is returned
		// unchanged.
		switch (blurType) {
		case RS_GAUSS_FAST:
			result = new RenderScriptBlur(renderScript).blur(radius, sentBitmap);
			break;
		}
		return result;

	}
	
	public static Bitmap cropToView(Bitmap bitmap, View view, int scalingFactor){
		// View bounds are divided by scalingFactor and floored: factor 4 with a view at (100, 40)
		// sized 200x80 crops (25, 10) sized 50x20.
		float scalePercent = 1.0f/(float)scalingFactor;
		int cornerX = (int) Math.floor(view.getX()   * scalePercent);
		int cornerY = (int) Math.floor(view.getY()   * scalePercent);
		int width   = (int) Math.floor(view.getWidth()  * scalePercent);
		int height  = (int) Math.floor(view.getHeight() * scalePercent);
		return Bitmap.createBitmap(bitmap, cornerX, cornerY, width, height);
	}
}
