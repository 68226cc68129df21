/*
 * Holds an image address and a type string and passes both through a Parcel. Jackson fills it
 * through the setters and ignores any other properties.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipImage implements Parcelable {

    public static final Creator<TipImage> CREATOR = new Creator<TipImage>() {

        @Override
        public TipImage createFromParcel(Parcel in) {
            return new TipImage(in);
        }

        @Override
        public TipImage[] newArray(int size) {
            return new TipImage[size];
        }
    };
    private String url;
    /**
     * This is a free-form string; no set of allowed values is enforced here.
     */
    private String type;

    public TipImage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // url is written before type, and the private constructor reads them in that order.
        // Swapping the order on only one side would swap the two values on arrival.
        ParcelUtils.writeNullableString(dest, this.url);
        ParcelUtils.writeNullableString(dest, this.type);
    }

    private TipImage(Parcel src) {
        this.url = ParcelUtils.readNullableString(src);
        this.type = ParcelUtils.readNullableString(src);
    }
}
