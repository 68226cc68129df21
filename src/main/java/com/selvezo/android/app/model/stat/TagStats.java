/*
 * Carries a tag's followers and looks counters, either possibly null, and moves them through
 * Android parcels. Writing and reading both use the nullable parcel helpers in one shared order,
 * followers then looks. Unknown JSON properties are ignored when mapping.
 */
package com.selvezo.android.app.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagStats
        implements Parcelable {

    private Stat followers;
    private Stat looks;

    public TagStats() {
    }

    public Stat getFollowers() {
        return followers;
    }

    public void setFollowers(Stat followers) {
        this.followers = followers;
    }

    public Stat getLooks() {
        return looks;
    }

    public void setLooks(Stat looks) {
        this.looks = looks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Followers must be written before looks, because the parcel constructor reads them back in
     * exactly that order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableParcelable(out, followers, flags);
        ParcelUtils.writeNullableParcelable(out, looks, flags);
    }

    /**
     * Forwards parcel creation to the private constructor and array creation to a plain sized
     * array.
     */
    public static final Creator<TagStats> CREATOR
            = new Creator<TagStats>() {

        @Override
        public TagStats createFromParcel(Parcel parcel) {
            return readTagStats(parcel);
        }

        @Override
        public TagStats[] newArray(int i) {
            return newTagStatsArray(i);
        }

        public TagStats readTagStats(Parcel in) {
            return new TagStats(in);
        }

        public TagStats[] newTagStatsArray(int size) {
            return new TagStats[size];
        }

    };

    /**
     * Reads fields in the write order; a null written for either field comes back as null.
     */
    private TagStats(Parcel in) {
        followers = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        looks = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
    }
}
