/*
 * Carries only a shop name, parsed by Jackson from link JSON and passed between components as a
 * Parcelable whose parcel holds just that one string.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * The shop that sells a link's product; its name is shown under the product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Shop implements Parcelable {

    private String name;

    public Shop() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike NormalUser and TagCategory, no type tag goes before the field, so Shop.CREATOR
        // alone reads this parcel.
        ParcelUtils.writeNullableString(dest, name);
    }

    private Shop(Parcel in) {
        name = ParcelUtils.readNullableString(in);
    }

    /**
     * Android looks this field up by name when unparceling, so its name must stay CREATOR.
     */
    public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };
}
