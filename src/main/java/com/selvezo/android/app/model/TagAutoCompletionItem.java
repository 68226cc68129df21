package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * A tag suggested while typing a look's tags, or typed by hand. Suggestions from the server carry
 * an id; a tag typed by hand has only a name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagAutoCompletionItem implements Parcelable {

    private String id;
    private String name;

    public TagAutoCompletionItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which is the text the tag field shows for a chosen suggestion.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, id);
        ParcelUtils.writeNullableString(dest, name);
    }

    private TagAutoCompletionItem(Parcel in) {
        id = ParcelUtils.readNullableString(in);
        name = ParcelUtils.readNullableString(in);
    }

    public static final Creator<TagAutoCompletionItem> CREATOR = new Creator<TagAutoCompletionItem>() {

        @Override
        public TagAutoCompletionItem createFromParcel(Parcel in) {
            return new TagAutoCompletionItem(in);
        }

        @Override
        public TagAutoCompletionItem[] newArray(int size) {
            return new TagAutoCompletionItem[size];
        }
    };
}
