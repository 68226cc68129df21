/*
 * Holds the account data Jackson reads from JSON, skipping unknown keys, and carries it between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor handle the
 * same nine fields in the same order, using ParcelUtils helpers for nullable strings, nullable
 * nested parcelables and booleans. CREATOR hands that constructor to the platform. A new field
 * must go into both methods at the same position, or every later field reads back shifted.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Account implements Parcelable {

    private String objectType;

    private NotificationSettings notification;

    private int unreadNotificationCount;

    private String birthdate;

    private boolean isPasswordSet;

    private String email;

    private Social socialProvider;

    private boolean isEmailConfirmed;

    private String trackingId;

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public NotificationSettings getNotification() {
        return notification;
    }

    public void setNotification(NotificationSettings notification) {
        this.notification = notification;
    }

    public int getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    /**
     * Without the explicit name, Jackson would take "passwordSet" from these method names, and the
     * JSON key "isPasswordSet" would not map.
     */
    @JsonGetter("isPasswordSet")
    public boolean isPasswordSet() {
        return isPasswordSet;
    }

    @JsonSetter("isPasswordSet")
    public void setPasswordSet(boolean isPasswordSet) {
        this.isPasswordSet = isPasswordSet;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Social getSocialProvider() {
        return socialProvider;
    }

    public void setSocialProvider(Social socialProvider) {
        this.socialProvider = socialProvider;
    }

    public boolean isEmailConfirmed() {
        return isEmailConfirmed;
    }

    /**
     * Jackson takes the property "isEmailConfirmed" from this setter's name, so that is the JSON
     * key read on input.
     */
    public void setIsEmailConfirmed(boolean isEmailConfirmed) {
        this.isEmailConfirmed = isEmailConfirmed;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Jackson uses this no-argument constructor to build an instance before it calls the setters.
     */
    public Account() {}

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeNullableString(dest, objectType);

        // Nested objects may be null; this helper pairs with readNullableParcelable, which is
        // given the nested class's CREATOR.
        ParcelUtils.writeNullableParcelable(dest, notification, flags);

        // A primitive int cannot be null, so it is written directly without a null marker.
        dest.writeInt(unreadNotificationCount);

        ParcelUtils.writeNullableString(dest, birthdate);

        ParcelUtils.writeBoolean(dest, isPasswordSet);

        ParcelUtils.writeNullableString(dest, email);

        ParcelUtils.writeNullableParcelable(dest, socialProvider, flags);

        ParcelUtils.writeBoolean(dest, isEmailConfirmed);

        ParcelUtils.writeNullableString(dest, trackingId);
    }

    /**
     * Private so that only CREATOR builds instances from a parcel. Reads must follow writeToParcel
     * exactly; for example, reading email before isPasswordSet would hand the boolean's data to
     * the string reader.
     */
    private Account(Parcel in) {

        objectType = ParcelUtils.readNullableString(in);

        notification = ParcelUtils.readNullableParcelable(in, NotificationSettings.CREATOR);

        unreadNotificationCount = in.readInt();

        birthdate = ParcelUtils.readNullableString(in);

        isPasswordSet = ParcelUtils.readBoolean(in);

        email = ParcelUtils.readNullableString(in);

        socialProvider = ParcelUtils.readNullableParcelable(in, Social.CREATOR);

        isEmailConfirmed = ParcelUtils.readBoolean(in);

        trackingId = ParcelUtils.readNullableString(in);

    }

    /**
     * The platform looks up this field by name when unparceling; createFromParcel and newArray
     * only delegate to the two helper methods.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {

        public Account readAccount(Parcel in) {

            return new Account(in);
        }

        public Account[] newAccountArray(int size) {

            return new Account[size];
        }

        @Override
        public Account createFromParcel(Parcel source) {

            return readAccount(source);
        }

        @Override
        public Account[] newArray(int size) {

            return newAccountArray(size);
        }
    };
}
