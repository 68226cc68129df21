/*
 * Empty payload that satisfies the FeatureItem, Trigger and User interfaces with no data of its
 * own: every getter returns null, 0 or false, every setter discards its argument, and clone
 * returns null. Payload's std list holds entries of this type. Parcelling writes nothing, and the
 * CREATOR returns a fresh instance without reading, so the two stay in step.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.FeatureItem;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.Trigger;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.UserActions;
import com.selvezo.android.app.model.stat.UserStats;

/**
 * Jackson can build this from any JSON object, since unknown properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnknownContent extends Payload implements FeatureItem, Trigger, User {

    public UnknownContent() {
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public NormalUser.Sex getSex() {
        return null;
    }

    @Override
    public UserStats getStats() {
        return null;
    }

    @Override
    public int getAge() {
        // Returns 0 rather than a real age, so callers cannot tell it from a value that was set.
        return 0;
    }

    @Override
    public boolean isBrand() {
        return false;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public UserActions getActions() {
        return null;
    }

    /**
     * This and the setters below store nothing; a later getter still returns null.
     */
    @Override
    public void setCountry(String country) {

    }

    @Override
    public void setCountryCode(String code) {

    }

    @Override
    public void setSex(String sex) {

    }

    @Override
    public void setImageUrl(String imageUrl) {

    }

    @Override
    public void setName(String firstname) {

    }

    @Override
    public void setWebsite(String website) {

    }

    @Override
    public void setDescription(String description) {

    }

    @Override
    public void setCity(String city) {

    }

    @Override
    public User clone() {
        // Returns null instead of a copy, so callers of clone must handle null.
        return null;
    }

    /* BOILERPLATE PARCELABLE STUFF BELOW */

    public static final Creator<UnknownContent> CREATOR = new Creator<UnknownContent>() {
        public UnknownContent createFromParcel(Parcel source) {
            // Reads nothing from the Parcel, matching the empty writeToParcel; the inherited std
            // and type fields come back unset.
            return new UnknownContent();
        }

        public UnknownContent[] newArray(int size) {
            return new UnknownContent[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
