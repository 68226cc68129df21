/*
 * Pairs a Like with a Wish, both Parcelable, and compares instances by those two parts. The no-arg
 * constructor fills both with fresh objects, while the parcel constructor keeps whatever was
 * written, which may be null.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ObjectUtils;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reaction implements Parcelable {

    public static final Parcelable.Creator<Reaction> CREATOR = new Parcelable.Creator<Reaction>() {

        @Override
        public Reaction createFromParcel(Parcel in) {
            return new Reaction(in);
        }

        @Override
        public Reaction[] newArray(int size) {
            return new Reaction[size];
        }
    };
    private Like like;
    private Wish wish;

    public Reaction() {
        // Because it starts with empty Like and Wish objects, a freshly built Reaction returns
        // non-null parts until a setter replaces them.
        like = new Like();
        wish = new Wish();
    }

    public Wish getWish() {
        return this.wish;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    public Like getLike() {
        return this.like;
    }

    public void setLike(Like like) {
        this.like = like;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Like is written before Wish, and the parcel constructor reads them in that same order
        // using each type's CREATOR.
        ParcelUtils.writeNullableParcelable(dest, this.like, flags);
        ParcelUtils.writeNullableParcelable(dest, this.wish, flags);
    }

    private Reaction(Parcel src) {
        this.like = ParcelUtils.readNullableParcelable(src, Like.CREATOR);
        this.wish = ParcelUtils.readNullableParcelable(src, Wish.CREATOR);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;

        // This uses getClass equality rather than instanceof, so an instance of a subclass never
        // equals a plain Reaction.
        if ((obj != null) && (getClass() == obj.getClass())) {
            Reaction other = (Reaction)obj;
            equals = ObjectUtils.equalsNullSafe(this.like, other.like)
                && ObjectUtils.equalsNullSafe(this.wish, other.wish);
        }

        return equals;
    }
}
