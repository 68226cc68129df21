/*
 * Records one want: a comment, the user who made it, a type string and a creation date kept as
 * text. Jackson fills it with unknown JSON properties ignored. As a Parcelable it writes the four
 * fields in order, each of them nullable, and the private constructor reads them back in that
 * order through CREATOR. The user is restored through User.CREATOR, so a normal or brand user
 * keeps its concrete type after a round trip.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Want implements Parcelable {

    private String comment;
    private User user;
    /**
     * Plain field copied as is; nothing in this class uses it to choose a type.
     */
    private String objectType;
    private String creationDate;

    public Want() {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Read order must match the write order in writeToParcel, because a mismatch would shift every
     * later field.
     */
    private Want(Parcel parcel) {
        this.comment = ParcelUtils.readNullableString(parcel);
        this.user = ParcelUtils.readNullableParcelable(parcel, User.CREATOR);
        this.objectType = ParcelUtils.readNullableString(parcel);
        this.creationDate = ParcelUtils.readNullableString(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, this.comment);
        ParcelUtils.writeNullableParcelable(dest, this.user, flags);
        ParcelUtils.writeNullableString(dest, this.objectType);
        ParcelUtils.writeNullableString(dest, this.creationDate);
    }

    public static final Creator<Want> CREATOR = new Creator<Want>() {

        @Override
        public Want createFromParcel(Parcel in) {
            return new Want(in);
        }

        @Override
        public Want[] newArray(int size) {
            return new Want[size];
        }
    };

}
