/*
 * Stands for an ad entry that carries no data of its own. writeToParcel writes nothing, and
 * CREATOR builds a fresh instance without reading, so the write and read sides stay balanced.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.User;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdmobAd extends Payload {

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

    public static final Parcelable.Creator<AdmobAd> CREATOR = new Parcelable.Creator<AdmobAd>() {
        @Override
        public AdmobAd createFromParcel(Parcel in) {
            // Nothing was written for this type, so nothing is read and the parcel position is
            // left unchanged.
            return new AdmobAd();
        }

        @Override
        public AdmobAd[] newArray(int size) {
            return new AdmobAd[size];
        }
    };

    public AdmobAd() {
    }
}
