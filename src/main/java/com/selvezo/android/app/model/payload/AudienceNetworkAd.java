/*
 * Stands for an ad entry with no fields of its own. Parceling writes nothing, and CREATOR returns
 * a fresh instance without touching the parcel, so any values that follow it are still read in
 * place.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudienceNetworkAd extends Payload {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public User clone() {
        return null;
    }

    public static final Parcelable.Creator<AudienceNetworkAd> CREATOR = new Parcelable.Creator<AudienceNetworkAd>() {
        @Override
        public AudienceNetworkAd createFromParcel(Parcel in) {
            // Reads nothing, because writeToParcel writes nothing. The incoming parcel position
            // stays where it was.
            return new AudienceNetworkAd();
        }

        @Override
        public AudienceNetworkAd[] newArray(int size) {
            return new AudienceNetworkAd[size];
        }
    };

    public AudienceNetworkAd() {
    }
}
