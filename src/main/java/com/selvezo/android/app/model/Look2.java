/*
 * Models a posted look: its identity, links, images, poster, garments, tags, stats and actions.
 * Jackson fills it from JSON, and Android moves it between components as a Parcelable. Parceling
 * is recursive: writeToParcel hands images, actions, poster, top and stats to their own writers,
 * and sends the garment and tag lists as typed lists. The private constructor rebuilds each
 * through the matching CREATOR. All thirteen data fields travel, in one fixed order shared by both
 * methods.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.action.LookActions;
import com.selvezo.android.app.model.stat.LookStats;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

/**
 * Unknown JSON keys are skipped rather than failing the read, so extra keys leave a Look2 intact.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Look2 implements Parcelable {
    private static final String TAG = "LOOK";
    
    private String id;
    private String url;
    /**
     * One Img object carries the colour and the size renditions for the look's picture.
     */
    private Img images;
    private String relatedUrl;
    private LookActions actions;
    private User poster;
    /**
     * Each garment is parceled by Garment2's own writeToParcel, so its layout is nested inside
     * this one.
     */
    private List<Garment2> garments;
    private TopTipsAndWants top;
    private String objectType;
    private String tagUrl;
    /**
     * Kept as the raw string from JSON; nothing here parses it.
     */
    private String creationDate;
    private LookStats stats;
    private List<TagInfo2> tags;
    
    /**
     * Public no-argument constructor for Jackson; the private one below is only for parcels.
     */
    public Look2() {}


    public List<TagInfo2> getTags() {
    	return tags;
    }
    
    public void setTags(List<TagInfo2> tags) {
    	this.tags = tags;
    }

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Img getImages() {
        return images;
    }

    public void setImages(Img images) {
        this.images = images;
    }

    public String getRelatedUrl() {
        return relatedUrl;
    }

    public void setRelatedUrl(String relatedUrl) {
        this.relatedUrl = relatedUrl;
    }

    public LookActions getActions() {
        return actions;
    }

    public void setActions(LookActions actions) {
        this.actions = actions;
    }

    public User getPoster() {
        return poster;
    }

    public void setPoster(User poster) {
        this.poster = poster;
    }

    public List<Garment2> getGarments() {
        return garments;
    }

    public void setGarments(List<Garment2> garments) {
        this.garments = garments;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getTagUrl() {
        return tagUrl;
    }

    public void setTagUrl(String tagUrl) {
        this.tagUrl = tagUrl;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public LookStats getStats() {
        return stats;
    }

    public void setStats(LookStats stats) {
        this.stats = stats;
    }

    public TopTipsAndWants getTop() {
        return top;
    }

    public void setTop(TopTipsAndWants top) {
        this.top = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here differs from the getter order above. Only the match with the
     * constructor below matters, and a field added on one side but not the other shifts every
     * later read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableString(out, id);
        ParcelUtils.writeNullableString(out, url);
        ParcelUtils.writeNullableParcelable(out, images, flags);
        ParcelUtils.writeNullableString(out, relatedUrl);
        ParcelUtils.writeNullableParcelable(out, actions, flags);
        ParcelUtils.writeNullableParcelable(out, poster, flags);
        ParcelUtils.writeTypedList(out, garments, flags);
        ParcelUtils.writeNullableParcelable(out, top, flags);
        ParcelUtils.writeNullableString(out, objectType);
        ParcelUtils.writeNullableString(out, tagUrl);
        ParcelUtils.writeNullableString(out, creationDate);
        ParcelUtils.writeNullableParcelable(out, stats, flags);
        ParcelUtils.writeTypedList(out, tags, flags);
    }

    public static final Parcelable.Creator<Look2> CREATOR = new Parcelable.Creator<Look2>() {
        public Look2 createFromParcel(Parcel in) {
            return new Look2(in);
        }

        public Look2[] newArray(int size) {
            return new Look2[size];
        }
    };

    /**
     * Reads the thirteen values in write order. The two lists come back through readTypedList with
     * Garment2.CREATOR and TagInfo2.CREATOR, so element types must match what was written.
     */
    private Look2(Parcel in) {
        id = ParcelUtils.readNullableString(in);
        url = ParcelUtils.readNullableString(in);
        images = ParcelUtils.readNullableParcelable(in, Img.CREATOR);
        relatedUrl = ParcelUtils.readNullableString(in);
        actions = ParcelUtils.readNullableParcelable(in, LookActions.CREATOR);
        poster = ParcelUtils.readNullableParcelable(in, User.CREATOR);
        garments = ParcelUtils.readTypedList(in, Garment2.CREATOR);
        top = ParcelUtils.readNullableParcelable(in, TopTipsAndWants.CREATOR);
        objectType = ParcelUtils.readNullableString(in);
        tagUrl = ParcelUtils.readNullableString(in);
        creationDate = ParcelUtils.readNullableString(in);
        stats = ParcelUtils.readNullableParcelable(in, LookStats.CREATOR);
        tags = ParcelUtils.readTypedList(in, TagInfo2.CREATOR);
    }
}
