/*
 * Holds an image's colour and its size renditions for Jackson to fill and for Android to pass as a
 * Parcelable. writeToParcel and the private constructor must keep the same field order.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * Carries an image's average color and up to three renditions, each of which may be null.
 * Unknown fields are ignored, so an answer read back from the request cache loads again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Img implements Parcelable {
	
    private String averageColor;
    /**
     * Jackson does not see private fields by default, so these map through get200w/set200w and
     * get620w/set620w, whose derived property names are "200w" and "620w".
     */
    private ImgSource _200w;
    private ImgSource _620w;
    private ImgSource original;

    public Img() {}
    

    public String getAverageColor() {
        return averageColor;
    }

    public void setAverageColor(String averageColor) {
        this.averageColor = averageColor;
    }

    public ImgSource get200w() {
        return _200w;
    }

    public void set200w(ImgSource _200w) {
        this._200w = _200w;
    }

    public ImgSource get620w() {
        return _620w;
    }

    public void set620w(ImgSource _620w) {
        this._620w = _620w;
    }

    public ImgSource getOriginal() {
        return original;
    }

    public void setOriginal(ImgSource original) {
        this.original = original;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is colour, 200w, 620w, original. The constructor below reads the same four in that
     * order, so any change must be made in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableString(out, averageColor);
        ParcelUtils.writeNullableParcelable(out, _200w, flags);
        ParcelUtils.writeNullableParcelable(out, _620w, flags);
        ParcelUtils.writeNullableParcelable(out, original, flags);
    }

    public static final Parcelable.Creator<Img> CREATOR = new Parcelable.Creator<Img>() {
        public Img createFromParcel(Parcel in) {
            return new Img(in);
        }
        public Img[] newArray(int size) {
            return new Img[size];
        }
    };

    /**
     * Each rendition is rebuilt through ImgSource.CREATOR, so ImgSource's own parcel layout must
     * also stay stable.
     */
    private Img(Parcel in) {
        averageColor = ParcelUtils.readNullableString(in);
        _200w = ParcelUtils.readNullableParcelable(in, ImgSource.CREATOR);
        _620w = ParcelUtils.readNullableParcelable(in, ImgSource.CREATOR);
        original = ParcelUtils.readNullableParcelable(in, ImgSource.CREATOR);
    }
}
