/*
 * A LOAD_MORE item with no value, which the adapters turn into a load-more cell; its Parcel form
 * is just the type ordinal.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadMoreVM extends BaseViewModel {
    public LoadMoreVM() {
        super(null, ViewType.LOAD_MORE);
    }

    private LoadMoreVM(Parcel parcel) {
        super(parcel);
    }

    /**
     * Null tells the base class there is no value to write or read, so the restored value is null.
     */
    @Override
    public Creator valueCreator() {
        return null;
    }

    public static final Parcelable.Creator<LoadMoreVM> CREATOR = new LoadMoreCreator();

    public static class LoadMoreCreator implements Parcelable.Creator<LoadMoreVM> {
        @Override
        public LoadMoreVM createFromParcel(Parcel parcel){
            return new LoadMoreVM(parcel);
        }
        @Override
        public LoadMoreVM[] newArray(int size){
            return new LoadMoreVM[size];
        }
    }
}
