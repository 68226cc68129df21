/*
 * Groups the link state of five services, each held as a Provider, and carries them through a
 * Parcel as nullable entries. All five are read with the same Provider.CREATOR, so only their
 * position tells them apart. For that reason writeToParcel and the private constructor must keep
 * the order pinterest, instagram, tumblr, facebook, twitter. Any of the fields may be null, since
 * the no-arg constructor sets none of them.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

public class Social implements Parcelable {

    public static final Parcelable.Creator<Social> CREATOR = new Parcelable.Creator<Social>() {

        @Override
        public Social createFromParcel(Parcel in) {
            return new Social(in);
        }

        @Override
        public Social[] newArray(int size) {
            return new Social[size];
        }
    };
    /**
     * Every Provider field starts as null, so callers must check for null before calling isLinked
     * on it.
     */
    private Provider pinterest;
    private Provider instagram;
    private Provider tumblr;
    private Provider facebook;
    private Provider twitter;

    public Social() {
    }

    public Provider getPinterest() {
        return pinterest;
    }

    public void setPinterest(Provider pinterest) {
        this.pinterest = pinterest;
    }

    public Provider getInstagram() {
        return instagram;
    }

    public void setInstagram(Provider instagram) {
        this.instagram = instagram;
    }

    public Provider getTumblr() {
        return tumblr;
    }

    public void setTumblr(Provider tumblr) {
        this.tumblr = tumblr;
    }

    public Provider getFacebook() {
        return facebook;
    }

    public void setFacebook(Provider facebook) {
        this.facebook = facebook;
    }

    public Provider getTwitter() {
        return twitter;
    }

    public void setTwitter(Provider twitter) {
        this.twitter = twitter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If two of these lines were swapped without swapping the matching reads, the instagram
        // entry would silently end up in pinterest, for example, and no error would be raised.
        ParcelUtils.writeNullableParcelable(dest, this.pinterest, flags);
        ParcelUtils.writeNullableParcelable(dest, this.instagram, flags);
        ParcelUtils.writeNullableParcelable(dest, this.tumblr, flags);
        ParcelUtils.writeNullableParcelable(dest, this.facebook, flags);
        ParcelUtils.writeNullableParcelable(dest, this.twitter, flags);
    }

    private Social(Parcel src) {
        this.pinterest = ParcelUtils.readNullableParcelable(src, Provider.CREATOR);
        this.instagram = ParcelUtils.readNullableParcelable(src, Provider.CREATOR);
        this.tumblr = ParcelUtils.readNullableParcelable(src, Provider.CREATOR);
        this.facebook = ParcelUtils.readNullableParcelable(src, Provider.CREATOR);
        this.twitter = ParcelUtils.readNullableParcelable(src, Provider.CREATOR);
    }
}
