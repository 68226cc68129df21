/*
 * Holds two follow counters, one for users and one for tags, either of which may be absent. Each
 * is written to and read from an Android parcel through the nullable helpers, in the same fixed
 * order. getTotalCount adds the two counters, and JSON mapping skips it. Unknown JSON properties
 * are ignored, so extra server fields do not fail mapping.
 */
package com.selvezo.android.app.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowingStat
        implements Parcelable {

    private Stat user;
    private Stat tag;

    public FollowingStat() {
    }

    public Stat getUser() {
        return user;
    }

    public void setUser(Stat user) {
        this.user = user;
    }

    public Stat getTag() {
        return tag;
    }

    public void setTag(Stat tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order user then tag must match the parcel constructor, or the values swap or the read
     * goes out of step.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableParcelable(out, user, flags);
        ParcelUtils.writeNullableParcelable(out, tag, flags);
    }

    /**
     * Rebuilds instances from a parcel through the private constructor; the extra helper methods
     * only forward to it.
     */
    public static final Creator<FollowingStat> CREATOR
            = new Creator<FollowingStat>() {

        @Override
        public FollowingStat createFromParcel(Parcel parcel) {
            return readFollowingStat(parcel);
        }

        @Override
        public FollowingStat[] newArray(int i) {
            return newFollowingStatArray(i);
        }

        public FollowingStat readFollowingStat(Parcel in) {
            return new FollowingStat(in);
        }

        public FollowingStat[] newFollowingStatArray(int size) {
            return new FollowingStat[size];
        }

    };

    /**
     * Reads in the same order that writeToParcel wrote, so each nullable marker lines up with its
     * value.
     */
    private FollowingStat(Parcel in) {
        user = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        tag = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
    }

    @JsonIgnore
    public int getTotalCount() {
        // A null stat, which the parcel reader and JSON both allow, counts as zero; e.g. user
        // count 3 and tag count 4 give 7.
        return (user != null ? user.getCount() : 0) + (tag != null ? tag.getCount() : 0);
    }
}
