/*
 * A PADDING item whose value is a Point with x at zero and y set to the padding height in pixels.
 * The height comes either from the material action bar height dimension or from the caller.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.R;

public class PaddingHeaderVM extends BaseViewModel<Point> {

    public PaddingHeaderVM(Context context) {
        super(new Point(0, context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material)), ViewType.PADDING);
    }

    @Override
    public Creator<Point> valueCreator() {
        // android.graphics.Point is Parcelable, so the height survives a Parcel round trip.
        return Point.CREATOR;
    }

    private PaddingHeaderVM(Parcel parcel) {
        super(parcel);
    }

    /**
     * Lets callers pass a pixel height other than the action bar default.
     */
    public PaddingHeaderVM(int px) {
        super(new Point(0, px), ViewType.PADDING);
    }

    public static final Parcelable.Creator<PaddingHeaderVM> CREATOR = new PaddingHeaderCreator();

    public static class PaddingHeaderCreator implements Parcelable.Creator<PaddingHeaderVM> {
        @Override
        public PaddingHeaderVM createFromParcel(Parcel parcel){
            return new PaddingHeaderVM(parcel);
        }
        @Override
        public PaddingHeaderVM[] newArray(int size){
            return new PaddingHeaderVM[size];
        }
    }
}
