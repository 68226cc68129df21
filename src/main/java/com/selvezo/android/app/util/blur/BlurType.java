/*
 * Enumerates eight blur choices, the last being NONE; it holds no behavior.
 */
package com.selvezo.android.app.util.blur;

public enum BlurType {

    RS_GAUSS_FAST,
    RS_BOX_5x5,
    RS_GAUSS_5x5,
    RS_STACK_BLUR,
    STACK_BLUR,
    GAUSS_FAST,
    BOX_BLUR,
    NONE;

}
