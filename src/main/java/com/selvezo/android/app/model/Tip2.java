package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvezo.android.app.model.action.TipActions;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * Represents a tip. This class implements {@link Parcelable}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tip2 implements Parcelable {

    private static final String TAG = "TIP2";

    /**
     * Parcel round trip through writeToParcel and the private constructor below.
     */
    public static final Creator<Tip2> CREATOR = new Creator<Tip2>() {

        @Override
        public Tip2 createFromParcel(Parcel in) {
            return new Tip2(in);
        }

        @Override
        public Tip2[] newArray(int size) {
            return new Tip2[size];
        }
    };

    /**
     * Tip's ID.
     */
    private String id;

    /**
     * Tip's status. Default is {@link Status#ACTIVE}.
     */
    private Status status;

    /**
     * Garment type of this tip
     */
    private Garment2.Type garmentType;

    /**
     * Tip's message if any.
     */
    private String comment;

    /**
     * Date this tip was created.
     */
    private String creationDate;

    /**
     * User who posted this tip.
     */
    private User poster;

    /**
     * Tip's action.
     */
    private TipActions actions;

    private String objectType;

    private Link link;

    /**
     * Status starts as ACTIVE so getCode in writeToParcel and getIntStatus does not fail on a
     * fresh tip.
     */
    public Tip2() {
        status = Status.ACTIVE;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public Status getStatus() {
        return status;
    }

    /**
     * JSON status arrives as a string; unknown or null values map to ACTIVE.
     */
    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = Status.fromCode(status);
    }

    /**
     * Serialized back as the status string; a null status set directly would fail here.
     */
    @JsonProperty("status")
    public String getIntStatus() {
        return status.getCode();
    }

    @JsonIgnore
    public Garment2.Type getGarmentType() {
        return garmentType;
    }

    /**
     * JSON carries the garment type as an int, converted by Garment2.Type.fromInt.
     */
    @JsonProperty("garmentType")
    public void setGarmentType(int garmentType) {
        this.garmentType = Garment2.Type.fromInt(garmentType);
    }

    /**
     * Returns 0 if garmentType was never set, since it is null by default.
     */
    @JsonProperty("garmentType")
    public int getGarmentTypeAsInt() {
        return garmentType != null ? garmentType.getCode() : 0;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public User getPoster() {
        return this.poster;
    }

    public void setPoster(User poster) {
        this.poster = poster;
    }

    public TipActions getActions() {
        return this.actions;
    }

    public void setActions(TipActions actions) {
        this.actions = actions;
    }

    public String getObjectType() {
        return this.objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public Link getLink() {
        return this.link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, this.id);
        // Status is written as its code string and decoded back through fromCode.
        ParcelUtils.writeNullableString(dest, this.status.getCode());
        // A null garment type is written as 0, and on read 0 goes through Garment2.Type.fromInt.
        if (this.garmentType != null) {
            dest.writeInt(this.garmentType.getCode());
        } else {
            dest.writeInt(0);
        }
        ParcelUtils.writeNullableString(dest, this.comment);
        ParcelUtils.writeNullableString(dest, this.creationDate);
        ParcelUtils.writeNullableParcelable(dest, this.poster, flags);
        ParcelUtils.writeNullableParcelable(dest, this.actions, flags);
        ParcelUtils.writeNullableString(dest, this.objectType);
        ParcelUtils.writeNullableParcelable(dest, this.link, flags);
    }

    /**
     * Reads in exactly writeToParcel's order; any new field must be added at the same place on
     * both sides.
     */
    private Tip2(Parcel src) {
        this.id = ParcelUtils.readNullableString(src);
        this.status = Status.fromCode(ParcelUtils.readNullableString(src));
        this.garmentType = Garment2.Type.fromInt(src.readInt());
        this.comment = ParcelUtils.readNullableString(src);
        this.creationDate = ParcelUtils.readNullableString(src);
        this.poster = ParcelUtils.readNullableParcelable(src, User.CREATOR);
        this.actions = ParcelUtils.readNullableParcelable(src, TipActions.CREATOR);
        this.objectType = ParcelUtils.readNullableString(src);
        this.link = ParcelUtils.readNullableParcelable(src, Link.CREATOR);
    }

    /**
     * This enum defines all the tip states.
     */
    public enum Status {

        ACTIVE("ACTIVE"),
        DELETED("DELETED"),
        UNREACHABLE("UNREACHABLE"),
        OUT_OF_STOCK("OUT_OF_STOCK"),
        SHOP_NOT_REVIEWED("SHOP_NOT_REVIEWED");

        private final String string;

        /**
         * Constructor that is private.
         *
         * @param string The status as a string.
         */
        private Status(final String string) {
            this.string = string;
        }

        /**
         * Returns this enum that matches the given <i>code</i> string. If the code does not
         * correspond to any of the possible status codes then it returns the {@link
         * Status#ACTIVE} status.
         *
         * @param code The status as a string.
         * @return This enum that matches the string.
         */
        public static Status fromCode(final String code) {
            Status[] tipStatuses = Status.values();
            for (Status tipStatus : tipStatuses) {
                if (tipStatus.string.equals(code)) {
                    return tipStatus;
                }
            }
            return Status.ACTIVE;
        }

        /**
         * @return The code of this status as a string.
         */
        public String getCode() {
            return string;
        }
    }
}
