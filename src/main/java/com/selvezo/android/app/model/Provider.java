/*
 * Records whether one outside account is linked, along with a callback string, as a Parcelable
 * that Social holds once for each service.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

public class Provider implements Parcelable {

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {

        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
    /**
     * This is false until setLinked is called.
     */
    private boolean linked;
    private String callback;

    public Provider() {
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written first through ParcelUtils.writeBoolean and the callback after it.
        // The parcel constructor reads them in that same order with readBoolean and
        // readNullableString, which keeps the layout aligned.
        ParcelUtils.writeBoolean(dest, this.linked);
        ParcelUtils.writeNullableString(dest, this.callback);
    }

    private Provider(Parcel src) {
        this.linked = ParcelUtils.readBoolean(src);
        this.callback = ParcelUtils.readNullableString(src);
    }
}
