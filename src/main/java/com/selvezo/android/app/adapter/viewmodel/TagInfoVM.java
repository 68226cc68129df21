/*
 * Wraps a TagInfo2 as a CARD_TAG item that can be written to and rebuilt from a Parcel.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.TagInfo2;

public class TagInfoVM extends BaseViewModel<TagInfo2> {

    public TagInfoVM(TagInfo2 item) {
        super(item, ViewType.CARD_TAG);
    }

    public static final Parcelable.Creator<TagInfoVM> CREATOR = new TagInfoCreator();

    private TagInfoVM(Parcel parcel) {
        super(parcel);
    }

    /**
     * Supplies the creator the base class uses to read the tag back, before it reads the type
     * ordinal.
     */
    @Override
    public Creator<TagInfo2> valueCreator() {
        return TagInfo2.CREATOR;
    }

    public static class TagInfoCreator implements Parcelable.Creator<TagInfoVM> {
        @Override
        public TagInfoVM createFromParcel(Parcel parcel){
            return new TagInfoVM(parcel);
        }
        @Override
        public TagInfoVM[] newArray(int size){
            return new TagInfoVM[size];
        }
    }
}
