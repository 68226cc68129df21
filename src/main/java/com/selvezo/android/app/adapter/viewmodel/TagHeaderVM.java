/*
 * Wraps a TagInfo2 as a HEADER_TAG item; TagInfoVM wraps the same type as CARD_TAG, so only the
 * ViewType tells the two apart in an adapter.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.TagInfo2;

public class TagHeaderVM extends BaseViewModel<TagInfo2> {
    public TagHeaderVM(TagInfo2 tag) {
        super(tag, ViewType.HEADER_TAG);
    }

    private TagHeaderVM(Parcel parcel){
        super(parcel);
    }

    /**
     * The tag is parcelled with TagInfo2.CREATOR ahead of the type ordinal.
     */
    @Override
    public Creator<TagInfo2> valueCreator() {
        return TagInfo2.CREATOR;
    }

    public static final Parcelable.Creator<TagHeaderVM> CREATOR = new TagHeaderCreator();

    public static class TagHeaderCreator implements Parcelable.Creator<TagHeaderVM> {
        @Override
        public TagHeaderVM createFromParcel(Parcel parcel){
            return new TagHeaderVM(parcel);
        }
        @Override
        public TagHeaderVM[] newArray(int size){
            return new TagHeaderVM[size];
        }
    }
}
