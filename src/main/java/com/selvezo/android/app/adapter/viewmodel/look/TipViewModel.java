/*
 * Wraps one Tip2 with the card type CARD_TIP; it has no fields of its own, so the base class
 * parcels the whole state and valueCreator supplies the creator for the tip.
 */
package com.selvezo.android.app.adapter.viewmodel.look;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.model.Tip2;

/**
 * One tip of a look's tip list.
 */
public class TipViewModel extends BaseViewModel<Tip2> {

    public TipViewModel(Tip2 tip) {
        super(tip, ViewType.CARD_TIP);
    }

    private TipViewModel(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected Parcelable.Creator<Tip2> valueCreator() {
        return Tip2.CREATOR;
    }

    public static final Parcelable.Creator<TipViewModel> CREATOR = new Parcelable.Creator<TipViewModel>() {
        @Override
        public TipViewModel createFromParcel(Parcel parcel) {
            return new TipViewModel(parcel);
        }

        @Override
        public TipViewModel[] newArray(int size) {
            return new TipViewModel[size];
        }
    };
}
