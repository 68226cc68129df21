/*
 * Extends the base counter with an optional price and keeps it across Android parcels. The base
 * class writes and reads its own data first, and the price follows, written and read through the
 * nullable helpers. JSON mapping ignores unknown properties.
 */
package com.selvezo.android.app.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Price2;
import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WishStat
        extends Stat {

    private static final String LOG_TAG = "WISH_STAT";

    private Price2 price;

    public WishStat() {
    }

    public Price2 getPrice() {
        return price;
    }

    public void setPrice(Price2 price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base stat data must go first, since the parcel constructor calls the base reader
        // before reading the price.
        super.writeToParcel(out, flags);
        ParcelUtils.writeNullableParcelable(out, price, flags);
    }

    /**
     * Logs a debug line on each read and builds through the private parcel constructor.
     */
    public static final Creator<WishStat> CREATOR = new Creator<WishStat>() {

        @Override
        public WishStat createFromParcel(Parcel parcel) {
            return readWishStat(parcel);
        }

        @Override
        public WishStat[] newArray(int i) {
            return newWishStatArray(i);
        }

        public WishStat readWishStat(Parcel in) {
            Analytics.logDebug(LOG_TAG, "reading wishStat");
            return new WishStat(in);
        }

        public WishStat[] newWishStatArray(int size) {
            return new WishStat[size];
        }

    };

    /**
     * The super call consumes the base stat data, which leaves the parcel positioned at the price
     * written after it.
     */
    private WishStat(Parcel in) {
        super(in);
        price = ParcelUtils.readNullableParcelable(in, Price2.CREATOR);
    }

}
