package com.selvezo.android.app.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * One counter of the stats objects: a count and the URL of the list behind it (followers, tips,
 * likes...). Subclasses write their own fields after these two.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stat implements Parcelable {

    private int count;
    private String url;

    public Stat() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Count first, then the URL; the Parcel constructor reads them back in that order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(count);
        ParcelUtils.writeNullableString(out, url);
    }

    public static final Creator<Stat> CREATOR = new Creator<Stat>() {

        @Override
        public Stat createFromParcel(Parcel parcel) {
            return new Stat(parcel);
        }

        @Override
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };

    /**
     * Protected so subclasses can read the Stat part before their own fields.
     */
    protected Stat(Parcel in) {
        count = in.readInt();
        url = ParcelUtils.readNullableString(in);
    }
}
