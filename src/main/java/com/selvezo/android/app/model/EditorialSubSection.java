/*
 * Models one entry of an editorial section: an optional featured item, a list of looks, some text
 * and a sponsored flag. It is deserialized from JSON and passed on through a Parcel. The write and
 * read sides walk the fields in one fixed order (item, looks, text, sponsored), and changing one
 * side without the other shifts every later read.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditorialSubSection implements Parcelable {
    private FeatureItem item;
    private List<Look2> looks;
    private String text;
    private boolean sponsored;

    public EditorialSubSection() {
    }

    public FeatureItem getItem() {
        return item;
    }

    public void setItem(FeatureItem item) {
        this.item = item;
    }

    public List<Look2> getLooks() {
        return looks;
    }

    public void setLooks(List<Look2> looks) {
        this.looks = looks;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setSponsored(boolean sponsored) {
        this.sponsored = sponsored;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The item is written through its runtime class's writeToParcel, but it is read through
        // FeatureItem.CREATOR, which dispatches on a leading type string. Any FeatureItem stored
        // here must therefore begin its parcel data with that string.
        ParcelUtils.writeNullableParcelable(dest, item, flags);
        ParcelUtils.writeTypedList(dest, looks, flags);
        ParcelUtils.writeNullableString(dest, text);
        ParcelUtils.writeBoolean(dest, sponsored);
    }

    /**
     * Public, so code other than CREATOR can build an instance directly from a Parcel positioned
     * at the start of this object's data.
     */
    public EditorialSubSection(Parcel in) {
        item = ParcelUtils.readNullableParcelable(in, FeatureItem.CREATOR);
        looks = ParcelUtils.readTypedList(in, Look2.CREATOR);
        text = ParcelUtils.readNullableString(in);
        sponsored = ParcelUtils.readBoolean(in);
    }

    public static final Creator<EditorialSubSection> CREATOR = new Creator<EditorialSubSection>() {
        @Override
        public EditorialSubSection createFromParcel(Parcel in) {
            return new EditorialSubSection(in);
        }

        @Override
        public EditorialSubSection[] newArray(int size) {
            return new EditorialSubSection[size];
        }
    };
}
