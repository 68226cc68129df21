/*
 * Describes one image rendition that Jackson parses, ignoring unknown keys, and that can be passed
 * through a Parcel. Width and height stay 0 when the JSON omits them.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * One rendition of an image: its URL and its size in pixels.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImgSource implements Parcelable {

    private String url;
    private int width;
    private int height;

    /**
     * Jackson needs this no-argument constructor.
     */
    public ImgSource() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The url goes first through ParcelUtils, then width and height as raw ints; the Parcel
        // constructor reads them back in this same order.
        ParcelUtils.writeNullableString(out, url);
        out.writeInt(width);
        out.writeInt(height);
    }

    private ImgSource(Parcel in) {
        url = ParcelUtils.readNullableString(in);
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild ImgSource objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<ImgSource> CREATOR = new Parcelable.Creator<ImgSource>() {
        public ImgSource createFromParcel(Parcel in) {
            return new ImgSource(in);
        }

        public ImgSource[] newArray(int size) {
            return new ImgSource[size];
        }
    };
}
