/*
 * Holds one editorial section parsed from JSON, with unknown JSON properties ignored, and carries
 * it between Android components through a Parcel. writeToParcel and the private Parcel constructor
 * must handle the four fields in the same order: objectType, name, creationDate, then the
 * sub-section list. A Parcel is read back sequentially with no field names, so any mismatch shifts
 * every later read.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditorialSection implements Parcelable {
    /**
     * Has no getter or setter in this class; it only travels through the parcel round trip.
     */
    private String objectType;
    private String name;
    private String creationDate;
    private List<EditorialSubSection> features;

    public EditorialSection() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public List<EditorialSubSection> getFeatures() {
        return features;
    }

    public void setFeatures(List<EditorialSubSection> features) {
        this.features = features;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, objectType);
        ParcelUtils.writeNullableString(dest, name);
        ParcelUtils.writeNullableString(dest, creationDate);
        ParcelUtils.writeTypedList(dest, features, flags);
    }

    private EditorialSection(Parcel in) {
        objectType = ParcelUtils.readNullableString(in);
        name = ParcelUtils.readNullableString(in);
        creationDate = ParcelUtils.readNullableString(in);
        // Each sub-section is rebuilt with EditorialSubSection.CREATOR, so that class's own write
        // and read order must also stay in step.
        features = ParcelUtils.readTypedList(in, EditorialSubSection.CREATOR);
    }

    public static final Creator<EditorialSection> CREATOR = new Creator<EditorialSection>() {
        @Override
        public EditorialSection createFromParcel(Parcel in) {
            return new EditorialSection(in);
        }

        @Override
        public EditorialSection[] newArray(int size) {
            return new EditorialSection[size];
        }
    };
}
