package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * A category of tags shown on the explore screen (Jackson type "TAG_CATEGORY"); url lists the
 * category's tags. The parcel starts with the type tag, which FeatureItem.CREATOR peeks at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagCategory implements FeatureItem {

    public static final String OBJECT_TYPE = "TAG_CATEGORY";

    private String name;
    private String imageUrl;
    private String url;

    public TagCategory() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The URL identifies the category, e.g. in the cache keys of its tag lists.
     */
    @Override
    public String toString() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, OBJECT_TYPE);
        ParcelUtils.writeNullableString(dest, name);
        ParcelUtils.writeNullableString(dest, imageUrl);
        ParcelUtils.writeNullableString(dest, url);
    }

    /**
     * Reads the type tag and drops it, then the fields in writeToParcel order.
     */
    private TagCategory(Parcel in) {
        ParcelUtils.readNullableString(in);
        name = ParcelUtils.readNullableString(in);
        imageUrl = ParcelUtils.readNullableString(in);
        url = ParcelUtils.readNullableString(in);
    }

    public static final Parcelable.Creator<TagCategory> CREATOR = new Parcelable.Creator<TagCategory>() {
        @Override
        public TagCategory createFromParcel(Parcel in) {
            return new TagCategory(in);
        }

        @Override
        public TagCategory[] newArray(int size) {
            return new TagCategory[size];
        }
    };
}
