/*
 * Wraps an EditorialSubSection as a CARD_EDITO item that can be parcelled, reading the section
 * back with EditorialSubSection.CREATOR.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.EditorialSubSection;

public class EditoVM extends BaseViewModel<EditorialSubSection> {
    public EditoVM(EditorialSubSection item) {
        super(item, ViewType.CARD_EDITO);
    }

    public EditoVM(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<EditoVM> CREATOR = new EditoVM.EditoCreator();

    /**
     * The return type is raw, but the creator must still produce EditorialSubSection objects,
     * because getValue is typed as EditorialSubSection.
     */
    @Override
    protected Parcelable.Creator valueCreator() {
        return EditorialSubSection.CREATOR;
    }

    public static class EditoCreator implements Parcelable.Creator<EditoVM>{
        @Override
        public EditoVM createFromParcel(Parcel parcel){
            return new EditoVM(parcel);
        }
        @Override
        public EditoVM[] newArray(int size){
            return new EditoVM[size];
        }
    }
}
