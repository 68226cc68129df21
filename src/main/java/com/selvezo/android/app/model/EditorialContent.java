/*
 * Wraps a list of editorial sections that Jackson reads from JSON, with unknown keys ignored, and
 * passes it between components as a Parcelable. The parcel holds only that list, written with
 * ParcelUtils.writeTypedList and read back with readTypedList using EditorialSection.CREATOR.
 * CREATOR gives the platform access to the private Parcel constructor.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditorialContent implements Parcelable {

    private List<EditorialSection> list;

    public List<EditorialSection> getList() {
        return list;
    }

    public void setList(List<EditorialSection> list) {
        this.list = list;
    }

    /**
     * No-argument constructor for Jackson, which then fills the list through setList.
     */
    public EditorialContent() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeTypedList(dest, list, flags);
    }

    private EditorialContent(Parcel in) {

        list = ParcelUtils.readTypedList(in, EditorialSection.CREATOR);


    }

    public static final Creator<EditorialContent> CREATOR = new Creator<EditorialContent>() {

        public EditorialContent readEditorialContent(Parcel in) {

            return new EditorialContent(in);
        }

        public EditorialContent[] newEditorialContentArray(int size) {

            return new EditorialContent[size];
        }

        @Override
        public EditorialContent createFromParcel(Parcel source) {

            return readEditorialContent(source);
        }

        @Override
        public EditorialContent[] newArray(int size) {

            return newEditorialContentArray(size);
        }
    };


}
