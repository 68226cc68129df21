/*
 * A HEADER_EXPLORE item with no value: because its creator is null, only the type ordinal goes
 * into a Parcel.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderExploreVM extends BaseViewModel {

    public HeaderExploreVM() {
        super(null, ViewType.HEADER_EXPLORE);
    }

    /**
     * Returning null makes the base class skip the value on write and set it to null on read,
     * logging a message on each read.
     */
    @Override
    public Creator valueCreator() {
        return null;
    }

    private HeaderExploreVM(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<HeaderExploreVM> CREATOR = new HeaderExploreCreator();

    public static class HeaderExploreCreator implements Parcelable.Creator<HeaderExploreVM> {
        @Override
        public HeaderExploreVM createFromParcel(Parcel parcel){
            return new HeaderExploreVM(parcel);
        }
        @Override
        public HeaderExploreVM[] newArray(int size){
            return new HeaderExploreVM[size];
        }
    }
}
