/*
 * Wraps a NormalUser as the view model for a wish-list header row, tagged
 * ViewType.HEADER_USER_WISHLIST, and parcels it through BaseViewModel.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.NormalUser;

public class UserWishListHDRVM extends BaseViewModel<NormalUser> {
    /**
     * newArray returns an array of the requested length whose entries are all null.
     */
    public static final Parcelable.Creator<UserWishListHDRVM> CREATOR = new Parcelable.Creator<UserWishListHDRVM>() {
        @Override
        public UserWishListHDRVM createFromParcel(Parcel parcel) {
            return new UserWishListHDRVM(parcel);
        }

        @Override
        public UserWishListHDRVM[] newArray(int i) {
            return new UserWishListHDRVM[i];
        }
    };

    public UserWishListHDRVM(NormalUser value) {
        super(value, ViewType.HEADER_USER_WISHLIST);
    }

    /**
     * Returns NormalUser.CREATOR rather than User.CREATOR, which matches the NormalUser type
     * parameter of this view model.
     */
    @Override
    public Parcelable.Creator<NormalUser> valueCreator() {
        return NormalUser.CREATOR;
    }

    private UserWishListHDRVM(Parcel in) {
        super(in);
    }
}
