/*
 * Holds an amount and a currency read by Jackson and passes them between Android components as a
 * Parcelable; writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * A price found on a scraped product page: an amount and its currency code. Not Price2, the
 * price of a link.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Price implements Parcelable {

    private double price;
    private String currency;

    public Price() {
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The amount goes first and the constructor reads it first; a new field must sit at the
        // same position in both methods.
        dest.writeDouble(price);
        ParcelUtils.writeNullableString(dest, currency);
    }

    private Price(Parcel in) {
        price = in.readDouble();
        currency = ParcelUtils.readNullableString(in);
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds a Price from a parcel.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
