/*
 * Carries a look's wants and tips counters, either possibly null, and moves them through Android
 * parcels. Both writing and reading go through the nullable parcel helpers in the same order,
 * wants then tips. Unknown JSON properties are ignored when mapping.
 */
package com.selvezo.android.app.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LookStats
        implements Parcelable {

    private Stat wants;
    private Stat tips;

    public LookStats() {
    }

    public Stat getWants() {
        return wants;
    }

    public void setWants(Stat wants) {
        this.wants = wants;
    }

    public Stat getTips() {
        return tips;
    }

    public void setTips(Stat tips) {
        this.tips = tips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract with the parcel constructor below; reordering one
     * without the other corrupts the read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableParcelable(out, wants, flags);
        ParcelUtils.writeNullableParcelable(out, tips, flags);
    }

    /**
     * Creates instances only through the private parcel constructor, which keeps the read order in
     * one place.
     */
    public static final Creator<LookStats> CREATOR
            = new Creator<LookStats>() {

        @Override
        public LookStats createFromParcel(Parcel parcel) {
            return readLookStats(parcel);
        }

        @Override
        public LookStats[] newArray(int i) {
            return newLookStatsArray(i);
        }

        public LookStats readLookStats(Parcel in) {
            return new LookStats(in);
        }

        public LookStats[] newLookStatsArray(int size) {
            return new LookStats[size];
        }

    };

    /**
     * Mirrors writeToParcel: wants first, then tips, each possibly null.
     */
    private LookStats(Parcel in) {
        wants = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        tips = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
    }
}
