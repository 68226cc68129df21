/*
 * Wraps an array of FilterInfo so that the whole tab set can be written into one Parcel, with each
 * element written and read through FilterInfo's own Parcelable code.
 */
package com.selvezo.android.app.fragment.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.log.Analytics;

public class FilterInfos implements Parcelable {
    private final FilterInfo[] filters;
    public static final Creator<FilterInfos> CREATOR = new Creator<FilterInfos>() {
        @Override
        public FilterInfos createFromParcel(Parcel source) {
            return new FilterInfos(source);
        }

        @Override
        public FilterInfos[] newArray(int size) {
            return new FilterInfos[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedArray records the length and then each element, in the same form that
        // createTypedArray in the Parcel constructor reads back through FilterInfo.CREATOR.
        dest.writeTypedArray(this.filters, flags);
    }

    private FilterInfos(Parcel in) {
        Analytics.logDebug("FILTER_INFOS", "resuming filter infos");
        this.filters = in.createTypedArray(FilterInfo.CREATOR);
    }
}
