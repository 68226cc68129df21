/*
 * Groups two lists of feature items, inspiration and top_categorie, read from JSON and carried
 * through a Parcel. Both lists are written and read in that order. Each element is rebuilt by
 * FeatureItem.CREATOR, which picks the concrete class from a type string at the start of the
 * element's data.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExploreResult implements Parcelable {
    private List<FeatureItem> inspiration;
    private List<FeatureItem> top_categorie;

    public ExploreResult() {
    }

    public List<FeatureItem> getInspiration() {
        return inspiration;
    }

    /**
     * Takes ArrayList rather than List, so the setter and getter types differ and callers must
     * pass an ArrayList.
     */
    public void setInspiration(ArrayList<FeatureItem> inspiration) {
        this.inspiration = inspiration;
    }

    public List<FeatureItem> getTop_categorie() {
        return top_categorie;
    }

    public void setTop_categorie(ArrayList<FeatureItem> top_categorie) {
        this.top_categorie = top_categorie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeTypedList(dest, inspiration, flags);
        ParcelUtils.writeTypedList(dest, top_categorie, flags);
    }

    private ExploreResult(Parcel in) {
        // The first list read is always inspiration, matching the first list written in
        // writeToParcel.
        inspiration = ParcelUtils.readTypedList(in, FeatureItem.CREATOR);
        top_categorie = ParcelUtils.readTypedList(in, FeatureItem.CREATOR);
    }

    public static final Creator<ExploreResult> CREATOR = new Creator<ExploreResult>() {
        @Override
        public ExploreResult createFromParcel(Parcel in) {
            return new ExploreResult(in);
        }

        @Override
        public ExploreResult[] newArray(int size) {
            return new ExploreResult[size];
        }
    };
}
