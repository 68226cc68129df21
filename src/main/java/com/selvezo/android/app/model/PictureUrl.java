/*
 * Holds three variants of one picture address (square, hd and a 620w form), filled through its
 * setters and passed between components as a Parcelable. The private parcel constructor reads the
 * strings back in the same order that writeToParcel writes them.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PictureUrl implements Parcelable {

    public static final Parcelable.Creator<PictureUrl> CREATOR = new Parcelable.Creator<PictureUrl>() {

        @Override
        public PictureUrl createFromParcel(Parcel in) {
            return new PictureUrl(in);
        }

        @Override
        public PictureUrl[] newArray(int size) {
            return new PictureUrl[size];
        }
    };

    private String square;
    private String hd;
    /**
     * The name starts with an underscore because a Java identifier cannot begin with a digit; the
     * accessors for it are get620w and set620w.
     */
    private String _620w;

    public PictureUrl() {

    }

    public String get620w() {
        return _620w;
    }

    public void set620w(String _620w) {
        this._620w = _620w;
    }

    private PictureUrl(Parcel src) {
        square = src.readString();
        hd = src.readString();
        _620w = src.readString();
    }

    public String getSquare() {
        return this.square;
    }

    public void setSquare(String square) {
        this.square = square;
    }

    public String getHd() {
        return this.hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so an unset variant comes back as null. The order
        // square, hd, _620w must match the reads in the private constructor.
        dest.writeString(this.square);
        dest.writeString(this.hd);
        dest.writeString(this._620w);
    }
}
