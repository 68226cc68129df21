/*
 * Holds one Look2 value with the card type CARD_FILTER_GARMENTS, plus an optional selected garment
 * that starts as null. The protected constructor that takes a view type lets a subclass reuse the
 * look and garment under another card type, as WantFooterViewModel does. Parceling writes the base
 * fields first and the garment after them, and the parcel constructor reads them back in that same
 * order.
 */
package com.selvezo.android.app.adapter.viewmodel.look;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * The garment filter row of a look's tips: the look, and the garment whose tips are shown (null
 * for all tips).
 */
public class FilterGarmentViewModel extends BaseViewModel<Look2> {

    private Garment2 garment;

    public FilterGarmentViewModel(Look2 look) {
        this(look, ViewType.CARD_FILTER_GARMENTS);
    }

    /**
     * Lets a subclass pick its own card type while keeping the look and garment fields.
     */
    protected FilterGarmentViewModel(Look2 look, ViewType viewType) {
        super(look, viewType);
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

    protected FilterGarmentViewModel(Parcel parcel) {
        super(parcel);
        // The garment follows the base fields, the order writeToParcel uses.
        garment = ParcelUtils.readNullableParcelable(parcel, Garment2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // A null garment is written too, so the reader finds the same layout either way.
        ParcelUtils.writeNullableParcelable(parcel, garment, flags);
    }

    public static final Parcelable.Creator<FilterGarmentViewModel> CREATOR = new Parcelable.Creator<FilterGarmentViewModel>() {
        @Override
        public FilterGarmentViewModel createFromParcel(Parcel parcel) {
            return new FilterGarmentViewModel(parcel);
        }

        @Override
        public FilterGarmentViewModel[] newArray(int size) {
            return new FilterGarmentViewModel[size];
        }
    };
}
