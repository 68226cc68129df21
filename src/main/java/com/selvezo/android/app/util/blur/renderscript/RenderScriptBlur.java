/*
 * Blurs a bitmap in place with RenderScript's intrinsic blur, using the RenderScript context given
 * to the constructor.
 */
package com.selvezo.android.app.util.blur.renderscript;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {

    private final RenderScript renderScript;

    public RenderScriptBlur(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    /**
     * Copies the result back into the input bitmap and returns that same object, so no new bitmap
     * is allocated.
     */
    public Bitmap blur(int radius, Bitmap bitmap) {
        Allocation inAlloc = Allocation.createFromBitmap(renderScript, bitmap);
        // Has the same type and size as the input, so it can be copied straight back into the
        // bitmap.
        Allocation outAlloc = Allocation.createTyped(renderScript, inAlloc.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(radius);
        script.setInput(inAlloc);
        script.forEach(outAlloc);

        outAlloc.copyTo(bitmap);
        // All three native objects are destroyed after the copy. The RenderScript context is left
        // to the caller.
        script.destroy();
        inAlloc.destroy();
        outAlloc.destroy();
        return bitmap;
    }

}
