/*
 * Holds a user's optional follow and shareWish actions. They are filled from JSON with unknown
 * properties ignored and parceled as two nested Action values, follow first.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserActions implements Parcelable {

    private Action follow;
    private Action shareWish;

    public Action getShareWish() {
        return shareWish;
    }

    public void setShareWish(Action shareWish) {
        this.shareWish = shareWish;
    }

    public Action getFollow() {
        return follow;
    }

    public void setFollow(Action follow) {
        this.follow = follow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // follow is written before shareWish, even though the getters list shareWish first. The
        // private constructor reads in this write order.
        ParcelUtils.writeNullableParcelable(dest, follow, flags);
        ParcelUtils.writeNullableParcelable(dest, shareWish, flags);
    }

    public static final Parcelable.Creator<UserActions> CREATOR
            = new Parcelable.Creator<UserActions>() {
        public UserActions createFromParcel(Parcel in) {
            return new UserActions(in);
        }

        public UserActions[] newArray(int size) {
            return new UserActions[size];
        }
    };

    /**
     * Mirrors writeToParcel, follow first and then shareWish, both rebuilt with Action.CREATOR.
     */
    private UserActions(Parcel in) {
        this.follow = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.shareWish = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
    }

    public UserActions() {
    }
}
