/*
 * Wraps a FeatureItem as a CARD_FEATURE_ITEM item that can be parcelled; the item is read back
 * with FeatureItem.CREATOR before the type ordinal.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeatureItem;

public class FeatureItemVM extends BaseViewModel<FeatureItem> {

    public FeatureItemVM(FeatureItem item) {
        super(item, ViewType.CARD_FEATURE_ITEM);
    }

    private FeatureItemVM(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<FeatureItemVM> CREATOR = new FeatureItemCreator();

    @Override
    public Creator<FeatureItem> valueCreator() {
        return FeatureItem.CREATOR;
    }

    /**
     * Parcel entry point, which delegates to the private constructor so the base class restores
     * both the item and the type.
     */
    public static class FeatureItemCreator implements Parcelable.Creator<FeatureItemVM> {
        @Override
        public FeatureItemVM createFromParcel(Parcel parcel){
            return new FeatureItemVM(parcel);
        }
        @Override
        public FeatureItemVM[] newArray(int size){
            return new FeatureItemVM[size];
        }
    }
}
