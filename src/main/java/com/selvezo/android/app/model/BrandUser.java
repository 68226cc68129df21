/*
 * A NormalUser with one extra flag, which Jackson maps under the JSON key "isConfirmed" and which
 * is parcelled after the NormalUser fields. writeToParcel first writes OBJECT_TYPE as a tag, then
 * the parent's fields, then the flag. CREATOR reads the tag before the private constructor lets
 * NormalUser read its part and then reads the flag.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvezo.android.app.util.ParcelUtils;

public class BrandUser extends NormalUser {

    public static final String OBJECT_TYPE = "USER_BRAND";

    /**
     * The explicit name keeps the JSON key "isConfirmed"; from these method names Jackson would
     * otherwise derive "confirmed".
     */
    @JsonProperty("isConfirmed")
    public boolean isConfirmed() {
        return isConfirmed;
    }
    @JsonProperty("isConfirmed")
    public void setConfirmed(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    private boolean isConfirmed;

    public BrandUser() {

    }

    @Override
    public User clone() throws CloneNotSupportedException {
        return (BrandUser) super.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The tag comes before everything else, so any reader has to consume it before the
        // NormalUser fields.
        ParcelUtils.writeNullableString(dest, OBJECT_TYPE);

        super.writeToParcel(dest, flags);

        ParcelUtils.writeBoolean(dest, isConfirmed);
    }

    private BrandUser(Parcel in) {

        super(in);

        isConfirmed = ParcelUtils.readBoolean(in);
    }

    public static final Creator<BrandUser> CREATOR = new Creator<BrandUser>() {

        public BrandUser readBrandUser(Parcel in) {

            // Reading the tag here moves the parcel past it, so the constructor starts at the
            // NormalUser fields.
            String type = ParcelUtils.readNullableString(in);

            return new BrandUser(in);
        }

        public BrandUser[] newBrandUserArray(int size) {

            return new BrandUser[size];
        }

        @Override
        public BrandUser createFromParcel(Parcel source) {

            return readBrandUser(source);
        }

        @Override
        public BrandUser[] newArray(int size) {

            return newBrandUserArray(size);
        }
    };
}
