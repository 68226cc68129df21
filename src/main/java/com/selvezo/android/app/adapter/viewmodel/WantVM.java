/*
 * Wraps a Want as a view model tagged ViewType.CARD_LOOK_WITH_WANT_BOTTOM, with the Want as the
 * value that BaseViewModel holds and parcels.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.Want;

public class WantVM extends BaseViewModel<Want> {
    public static final Parcelable.Creator<WantVM> CREATOR = new Parcelable.Creator<WantVM>() {
        @Override
        public WantVM createFromParcel(Parcel parcel) {
            return new WantVM(parcel);
        }

        @Override
        public WantVM[] newArray(int i) {
            return new WantVM[i];
        }
    };

    public WantVM(Want want) {
        super(want, ViewType.CARD_LOOK_WITH_WANT_BOTTOM);
    }

    /**
     * Private, so an instance restored from a parcel can only come through CREATOR.
     */
    private WantVM(Parcel in) {
        super(in);
    }

    @Override
    public Parcelable.Creator<Want> valueCreator() {
        return Want.CREATOR;
    }
}
