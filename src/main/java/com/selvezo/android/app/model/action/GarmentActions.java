/*
 * Groups a garment's want and tip actions, each an Action that may be null. Both are parceled as
 * nested parcelables, want before tip, and the private constructor rebuilds them in that order
 * with Action.CREATOR.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GarmentActions implements Parcelable {

    private Action want;
    private Action tip;

    public Action getTip() {
        return tip;
    }

    public void setTip(Action tip) {
        this.tip = tip;
    }

    public Action getWant() {
        return want;
    }

    public void setWant(Action want) {
        this.want = want;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to each nested Action. Swapping these two lines without swapping
        // the reads below would bring want back as tip and tip back as want.
        ParcelUtils.writeNullableParcelable(dest, want, flags);
        ParcelUtils.writeNullableParcelable(dest, tip, flags);
    }

    public static final Parcelable.Creator<GarmentActions> CREATOR
            = new Parcelable.Creator<GarmentActions>() {
        public GarmentActions createFromParcel(Parcel in) {
            return new GarmentActions(in);
        }

        public GarmentActions[] newArray(int size) {
            return new GarmentActions[size];
        }
    };

    private GarmentActions(Parcel in) {
        this.want = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.tip = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
    }

    /**
     * Jackson builds the object with this constructor and then calls setWant and setTip.
     */
    public GarmentActions() {
    }
}
