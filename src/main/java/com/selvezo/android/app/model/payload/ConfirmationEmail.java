/*
 * A payload that carries one optional User. It is filled from JSON through setUser, with unknown
 * properties ignored, and parceled as a single nested User that is rebuilt with User.CREATOR.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmationEmail extends Payload {

    private User user;

    /**
     * Jackson creates the payload empty with this constructor and then calls setUser.
     */
    public ConfirmationEmail() {}

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is the only value written, so the Parcel constructor must read exactly one
        // nested User.
        ParcelUtils.writeNullableParcelable(dest, user, flags);
    }

    public static final Parcelable.Creator<ConfirmationEmail> CREATOR = new Parcelable.Creator<ConfirmationEmail>() {
        @Override
        public ConfirmationEmail createFromParcel(Parcel in) {
            return new ConfirmationEmail(in);
        }

        @Override
        public ConfirmationEmail[] newArray(int size) {
            return new ConfirmationEmail[size];
        }
    };

    /**
     * Mirrors writeToParcel by reading only the user, in the same position it was written.
     */
    public ConfirmationEmail(Parcel in) {
        user = ParcelUtils.readNullableParcelable(in, User.CREATOR);
    }
}
