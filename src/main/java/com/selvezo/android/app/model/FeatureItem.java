/*
 * Defines the common shape of items that can be featured (users, brand users, tags and tag
 * categories), each exposing a name and an image URL. Jackson picks the concrete class from the
 * objectType JSON property and falls back to UnknownContent when that property is missing. The
 * shared CREATOR does a similar dispatch when reading back from a Parcel.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.selvezo.android.app.model.payload.UnknownContent;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * With visible set to false, objectType is consumed for choosing the subtype and is not handed to
 * the subtype's own properties.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "objectType",
        defaultImpl = UnknownContent.class,
        visible = false
)
@JsonSubTypes({
    @JsonSubTypes.Type(value = NormalUser.class, name = "USER"),
    @JsonSubTypes.Type(value = BrandUser.class, name = "USER_BRAND"),
    @JsonSubTypes.Type(value = TagInfo2.class, name = "TAG"),
    @JsonSubTypes.Type(value = TagCategory.class, name = "TAG_CATEGORY")
})
public interface FeatureItem extends Parcelable {
    String getName();
    String getImageUrl();

    Parcelable.Creator<FeatureItem> CREATOR = new Parcelable.Creator<FeatureItem>() {
        @Override
        public FeatureItem createFromParcel(Parcel source) {
            final FeatureItem featureItem;

            // peek at the type string, then rewind so the concrete creator reads it again
            int initialDataPosition = source.dataPosition();
            // This relies on every concrete FeatureItem writing its type string first. For a
            // NormalUser the peeked value is "USER", and NormalUser.CREATOR then reads that same
            // string again after the rewind.
            String type = ParcelUtils.readNullableString(source);
            source.setDataPosition(initialDataPosition);

            // A null or unrecognised type yields null; no UnknownContent is built on this path.
            if (type == null) {
                featureItem = null;
            } else {
                switch (type) {
                    case "USER":
                        featureItem = NormalUser.CREATOR.createFromParcel(source);
                        break;
                    case "USER_BRAND":
                        featureItem = BrandUser.CREATOR.createFromParcel(source);
                        break;
                    case "TAG":
                        featureItem = TagInfo2.CREATOR.createFromParcel(source);
                        break;
                    case "TAG_CATEGORY":
                        featureItem = TagCategory.CREATOR.createFromParcel(source);
                        break;
                    default:
                        featureItem = null;
                }
            }

            return featureItem;
        }

        @Override
        public FeatureItem[] newArray(int size) {
            return new FeatureItem[size];
        }
    };
}
