/*
 * Carries one optional wish action for a link. It is filled from JSON with unknown properties
 * ignored, and it is passed through an Android Parcel as that single nested Action.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkActions implements Parcelable {

    private Action wish;

    public Action getWish() {
        return wish;
    }

    public void setWish(Action wish) {
        this.wish = wish;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single field is the whole parcel layout, so the private constructor reads exactly
        // one Action back.
        ParcelUtils.writeNullableParcelable(dest, wish, flags);
    }

    public static final Parcelable.Creator<LinkActions> CREATOR
            = new Parcelable.Creator<LinkActions>() {
        public LinkActions createFromParcel(Parcel in) {
            return new LinkActions(in);
        }

        public LinkActions[] newArray(int size) {
            return new LinkActions[size];
        }
    };

    /**
     * Rebuilds the one Action that writeToParcel wrote, using Action.CREATOR.
     */
    private LinkActions(Parcel in) {
        this.wish = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
    }

    public LinkActions() {
    }
}
