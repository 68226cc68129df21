/*
 * Describes a single tag: its id, name, addresses, an int category, stats, actions and the
 * pictures of its latest looks. Jackson fills it through the no-arg constructor and setters, or it
 * is rebuilt from a Parcel through the public parcel constructor. It supplies getName and
 * getImageUrl for the FeatureItem and Trigger interfaces it implements. The parcel layout opens
 * with the OBJECT_TYPE constant, followed by the fields in a fixed order that writing and reading
 * must share.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.action.TagActions;
import com.selvezo.android.app.model.stat.TagStats;
import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

import java.util.List;

/**
 * Represents a {@link Tag}.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagInfo2 implements Parcelable, FeatureItem, Trigger {

    /**
     * This is the tag that the no-arg constructor passes to Analytics.logDebug.
     */
    private static final String LOG_TAG = "TAG_INFO2";

    /**
     * Written first into every parcel as a type marker. The parcel constructor reads it and
     * discards it without checking it.
     */
    public static final String OBJECT_TYPE = "TAG";

    public static final Parcelable.Creator<TagInfo2> CREATOR = new Parcelable.Creator<TagInfo2>() {
        @Override
        public TagInfo2 createFromParcel(Parcel in) {
            return new TagInfo2(in);
        }

        @Override
        public TagInfo2[] newArray(int size) {
            return new TagInfo2[size];
        }
    };

    /**
     * Tag ID.
     */
    private String id;

    /**
     * Tag title.
     */
    private String name;

    /**
     * Tag URL.
     */
    private String url;

    /**
     * Tag picture URL.
     */
    private String imageUrl;

    /**
     * This is a primitive int, so a tag whose category was never set reports 0.
     */
    private int category;

    private String relatedUrl;

    private TagStats stats;

    private TagActions actions;

    private List<String> latestLookPictures;

    private String categoryUrl;

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public TagInfo2() {
        // Logs on every no-arg construction, including each one Jackson makes while parsing. The
        // parcel constructor does not log.
        Analytics.logDebug(LOG_TAG, "instantiating");
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getRelatedUrl() {
        return relatedUrl;
    }

    public void setRelatedUrl(String relatedUrl) {
        this.relatedUrl = relatedUrl;
    }

    public TagStats getStats() {
        return stats;
    }

    public void setStats(TagStats stats) {
        this.stats = stats;
    }

    public TagActions getActions() {
        return actions;
    }

    public void setActions(TagActions actions) {
        this.actions = actions;
    }

    public List<String> getLatestLookPictures() {
        return latestLookPictures;
    }

    public void setLatestLookPictures(List<String> latestLookPictures) {
        this.latestLookPictures = latestLookPictures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, OBJECT_TYPE);
        ParcelUtils.writeNullableString(dest, id);
        ParcelUtils.writeNullableString(dest, name);
        ParcelUtils.writeNullableString(dest, url);
        ParcelUtils.writeNullableString(dest, imageUrl);
        // category is the only primitive in the layout. It sits between imageUrl and relatedUrl,
        // and readInt must take that same slot.
        dest.writeInt(category);
        ParcelUtils.writeNullableString(dest, relatedUrl);
        // stats and actions are written through writeNullableParcelable and read back with
        // TagStats.CREATOR and TagActions.CREATOR in this same order.
        ParcelUtils.writeNullableParcelable(dest, stats, flags);
        ParcelUtils.writeNullableParcelable(dest, actions, flags);
        // The string list and then categoryUrl close the layout. Any field added here must be read
        // at the same position in the parcel constructor.
        ParcelUtils.writeStringList(dest, latestLookPictures);
        ParcelUtils.writeNullableString(dest, categoryUrl);
    }

    /**
     * This constructor is public, while the parcel constructors of the other models are private.
     * Any caller can therefore build a TagInfo2 from a Parcel positioned at its OBJECT_TYPE entry.
     */
    public TagInfo2(Parcel src) {
        //Read and discard the OBJECT_TYPE
        ParcelUtils.readNullableString(src);
        this.id = ParcelUtils.readNullableString(src);
        this.name = ParcelUtils.readNullableString(src);
        this.url = ParcelUtils.readNullableString(src);
        this.imageUrl = ParcelUtils.readNullableString(src);
        this.category = src.readInt();
        this.relatedUrl = ParcelUtils.readNullableString(src);
        this.stats = ParcelUtils.readNullableParcelable(src, TagStats.CREATOR);
        this.actions = ParcelUtils.readNullableParcelable(src, TagActions.CREATOR);
        this.latestLookPictures = ParcelUtils.readStringList(src);
        this.categoryUrl = ParcelUtils.readNullableString(src);
    }

}
