/*
 * Carries a price as an integer value plus a currency, a preformatted text and an object type, and
 * moves it between components as a Parcelable. writeToParcel and the private parcel constructor
 * must handle the four fields in the same order, because a Parcel is read back by position.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * Parcelable price. Unknown fields are ignored, so an answer read back from the request cache
 * loads again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Price2 implements Parcelable {

    public static final Creator<Price2> CREATOR = new Creator<Price2>() {

        @Override
        public Price2 createFromParcel(Parcel in) {
            return new Price2(in);
        }

        @Override
        public Price2[] newArray(int size) {
            return new Price2[size];
        }
    };
    private String objectType;
    /**
     * This is a primitive int, so a price built with the no-arg constructor and never given
     * setValue reads as 0 rather than as missing.
     */
    private int value;
    private String currency;
    private String formatted;

    public Price2() {
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFormatted() {
        return formatted;
    }

    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, this.objectType);
        // The value goes in as a plain int between the nullable strings. Reading anything other
        // than an int in the matching slot would shift every later field.
        dest.writeInt(this.value);
        ParcelUtils.writeNullableString(dest, this.currency);
        ParcelUtils.writeNullableString(dest, this.formatted);
    }

    private Price2(Parcel src) {
        this.objectType = ParcelUtils.readNullableString(src);
        this.value = src.readInt();
        this.currency = ParcelUtils.readNullableString(src);
        this.formatted = ParcelUtils.readNullableString(src);
    }
}
