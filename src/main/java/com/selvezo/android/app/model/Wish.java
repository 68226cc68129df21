/*
 * Is a Like that adds no fields. Parcelling reuses Like's Parcel constructor, and its own CREATOR
 * makes sure the rebuilt object is a Wish.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wish extends Like {

    public Wish() {
    }

    private Wish(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<Wish> CREATOR = new Parcelable.Creator<Wish>() {
        @Override
        public Wish createFromParcel(Parcel in) {
            return new Wish(in);
        }

        @Override
        public Wish[] newArray(int size) {
            return new Wish[size];
        }
    };
}
