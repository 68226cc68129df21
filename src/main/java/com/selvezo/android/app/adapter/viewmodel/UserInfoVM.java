/*
 * Wraps a User as a view model tagged ViewType.CELL_USER and parcels it through the inherited
 * BaseViewModel code.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.User;

public class UserInfoVM extends BaseViewModel<User> {
    /**
     * Android looks up this public static CREATOR when unparceling, and each call builds an
     * instance through the private Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfoVM> CREATOR = new Parcelable.Creator<UserInfoVM>() {
        @Override
        public UserInfoVM createFromParcel(Parcel parcel) {
            return new UserInfoVM(parcel);
        }

        @Override
        public UserInfoVM[] newArray(int i) {
            return new UserInfoVM[i];
        }
    };

    public UserInfoVM(User value) {
        super(value, ViewType.CELL_USER);
    }

    @Override
    public Parcelable.Creator<User> valueCreator() {
        return User.CREATOR;
    }

    private UserInfoVM(Parcel in) {
        super(in);
    }
}
