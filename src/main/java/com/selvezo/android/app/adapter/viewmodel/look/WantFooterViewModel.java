package com.selvezo.android.app.adapter.viewmodel.look;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.Look2;

/**
 * The want footer of a look's tips: the look, and the selected garment whose wants are shown
 * (null for the whole look).
 */
public class WantFooterViewModel extends FilterGarmentViewModel {

    public WantFooterViewModel(Look2 look) {
        super(look, ViewType.CARD_WANT_FOOTER);
    }

    private WantFooterViewModel(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<WantFooterViewModel> CREATOR = new Parcelable.Creator<WantFooterViewModel>() {
        @Override
        public WantFooterViewModel createFromParcel(Parcel parcel) {
            return new WantFooterViewModel(parcel);
        }

        @Override
        public WantFooterViewModel[] newArray(int size) {
            return new WantFooterViewModel[size];
        }
    };
}
