/*
 * Holds one achievement parsed from JSON and lets it travel in a Bundle or Intent. Jackson builds
 * it through the no-argument constructor and the setters, skipping unknown keys. Android rebuilds
 * it from a Parcel through CREATOR and the private Parcel constructor, which must read the fields
 * in the order writeToParcel wrote them.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * An achievement the user has just won: its title and description, the text and URL used to
 * share it, its level, type and picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Achievement implements Parcelable {

    /**
     * Field names keep the underscores of the JSON keys because Jackson binds each key through the
     * matching setter; for example, the key description_share goes to setDescription_share.
     * Renaming an accessor changes the key it reads.
     */
    private String title;
    private String description;
    private String description_share;
    /**
     * Stays 0 when the JSON has no level.
     */
    private int level;
    private String type;
    private String name;
    private String picture_url;
    private String share_url;

    /**
     * Jackson needs this public no-argument constructor to create the object before it calls the
     * setters.
     */
    public Achievement() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription_share() {
        return description_share;
    }

    public void setDescription_share(String description_share) {
        this.description_share = description_share;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout: seven strings go through ParcelUtils, and the
        // level goes as a raw int in fourth place. A new field needs the same slot here and in the
        // Parcel constructor.
        ParcelUtils.writeNullableString(dest, title);
        ParcelUtils.writeNullableString(dest, description);
        ParcelUtils.writeNullableString(dest, description_share);
        dest.writeInt(level);
        ParcelUtils.writeNullableString(dest, type);
        ParcelUtils.writeNullableString(dest, name);
        ParcelUtils.writeNullableString(dest, picture_url);
        ParcelUtils.writeNullableString(dest, share_url);
    }

    /**
     * Reads each value back in the order it was written; a single swap would shift every later
     * field.
     */
    private Achievement(Parcel in) {
        title = ParcelUtils.readNullableString(in);
        description = ParcelUtils.readNullableString(in);
        description_share = ParcelUtils.readNullableString(in);
        level = in.readInt();
        type = ParcelUtils.readNullableString(in);
        name = ParcelUtils.readNullableString(in);
        picture_url = ParcelUtils.readNullableString(in);
        share_url = ParcelUtils.readNullableString(in);
    }

    public static final Creator<Achievement> CREATOR = new Creator<Achievement>() {
        @Override
        public Achievement createFromParcel(Parcel in) {
            return new Achievement(in);
        }

        @Override
        public Achievement[] newArray(int size) {
            return new Achievement[size];
        }
    };
}
