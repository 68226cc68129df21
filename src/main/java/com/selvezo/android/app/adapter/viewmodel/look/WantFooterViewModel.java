package com.selvezo.android.app.adapter.viewmodel.look;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * The want footer of a look's tips: the look, and the selected garment whose wants are shown
 * (null for the whole look).
 */
public class WantFooterViewModel extends BaseViewModel<Look2> {

    private Garment2 garment;

    public WantFooterViewModel(Look2 look) {
        super(look, ViewType.CARD_WANT_FOOTER);
    }

    public Garment2 getGarment() {
        return garment;
    }

    public void setGarment(Garment2 garment) {
        this.garment = garment;
    }

    @Override
    protected Parcelable.Creator<Look2> valueCreator() {
        return Look2.CREATOR;
    }

    private WantFooterViewModel(Parcel parcel) {
        super(parcel);
        // The garment follows the base fields, the order writeToParcel uses.
        garment = ParcelUtils.readNullableParcelable(parcel, Garment2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        ParcelUtils.writeNullableParcelable(parcel, garment, flags);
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
