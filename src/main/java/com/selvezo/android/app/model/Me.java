/*
 * Bundles a User with an Account so both travel together as one Parcelable, with no Jackson
 * annotations.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

public class Me implements Parcelable {
	
    private User user;
    private Account account;
    
    /**
     * No-argument constructor for building an empty instance before setters fill it.
     */
    public Me() {}
    

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableParcelable(out, user, flags);
        ParcelUtils.writeNullableParcelable(out, account, flags);
    }

    public static final Parcelable.Creator<Me> CREATOR = new Parcelable.Creator<Me>() {
        public Me createFromParcel(Parcel in) {
            return new Me(in);
        }
        public Me[] newArray(int size) {
            return new Me[size];
        }
    };

    private Me(Parcel in) {
        user = ParcelUtils.readNullableParcelable(in, User.CREATOR);
        account = ParcelUtils.readNullableParcelable(in, Account.CREATOR);
    }
}
