/*
 * Holds a list of related Look2 items and a separate count, passes both through a Parcel, and
 * defines equality on the list alone.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ObjectUtils;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RelatedListLook implements Parcelable {

    public static final Parcelable.Creator<RelatedListLook>
        CREATOR =
        new Parcelable.Creator<RelatedListLook>() {

            @Override
            public RelatedListLook createFromParcel(Parcel in) {
                return new RelatedListLook(in);
            }

            @Override
            public RelatedListLook[] newArray(int size) {
                return new RelatedListLook[size];
            }
        };
    private List<Look2> list;

    /**
     * This count is stored apart from list.size(), and nothing here ties the two together, so it
     * can differ from the number of items held.
     */
    private int list_count;

    public int getList_count() {
        return list_count;
    }

    public void setList_count(int list_count) {
        this.list_count = list_count;
    }

    public RelatedListLook() {

    }

    public List<Look2> getList() {
        return this.list;
    }

    public void setList(List<Look2> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first through ParcelUtils.writeTypedList and the count after it. The
        // constructor reads them with Look2.CREATOR in that same order.
        ParcelUtils.writeTypedList(dest, this.list, flags);
        dest.writeInt(this.list_count);
    }

    private RelatedListLook(Parcel src) {

        this.list = ParcelUtils.readTypedList(src, Look2.CREATOR);
        this.list_count = src.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;

        if ((obj != null) && (getClass() == obj.getClass())) {
            RelatedListLook other = (RelatedListLook)obj;
            // list_count is left out of the comparison, so two instances with equal lists and
            // counts of 5 and 7 still compare equal.
            equals = ObjectUtils.equalsNullSafe(this.list, other.list);
        }

        return equals;
    }

}
