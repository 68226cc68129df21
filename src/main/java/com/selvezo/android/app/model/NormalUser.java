package com.selvezo.android.app.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.action.UserActions;
import com.selvezo.android.app.model.stat.UserStats;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * The main User implementation (Jackson type "USER"). It is also a FeatureItem and a Trigger, so
 * its parcel starts with the type tag that their creators peek at.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NormalUser implements User, FeatureItem, Trigger {

    public static final String OBJECT_TYPE = "USER";

    /**
     * Sex as the API codes it: "F", "M" or "U" (unspecified); toString gives the code back.
     */
    public enum Sex {
        FEMALE("F"),
        MALE("M"),
        UNSPECIFIED("U");

        private final String code;

        Sex(String code) {
            this.code = code;
        }

        /**
         * A null or unknown code gives UNSPECIFIED.
         */
        public static Sex fromCode(String code) {
            for (Sex sex : values()) {
                if (sex.code.equalsIgnoreCase(code)) {
                    return sex;
                }
            }
            return UNSPECIFIED;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    private String url;
    private String name;
    private String imageUrl;
    private String city;
    private String country;
    private String countryCode;
    private String description;
    private String website;
    private int age;
    private Sex sex = Sex.UNSPECIFIED;
    private UserActions actions;
    private UserStats stats;

    public NormalUser() {
    }

    /**
     * A shallow copy: stats and actions are shared with the original.
     */
    @Override
    public User clone() throws CloneNotSupportedException {
        return (User) super.clone();
    }

    /**
     * Only brand accounts (BrandUser) are brands.
     */
    @JsonIgnore
    @Override
    public boolean isBrand() {
        return this instanceof BrandUser;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    @Override
    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public Sex getSex() {
        return sex;
    }

    /**
     * Takes the API code ("F", "M", "U"); anything else, null included, means unspecified.
     */
    @Override
    public void setSex(String sex) {
        this.sex = Sex.fromCode(sex);
    }

    @Override
    public UserActions getActions() {
        return actions;
    }

    public void setActions(UserActions actions) {
        this.actions = actions;
    }

    @Override
    public UserStats getStats() {
        return stats;
    }

    public void setStats(UserStats stats) {
        this.stats = stats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The "USER" tag goes first so the User, FeatureItem and Trigger creators can pick this class;
     * the Parcel constructor reads it back and drops it. BrandUser writes its own tag before
     * calling this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableString(dest, OBJECT_TYPE);
        ParcelUtils.writeNullableString(dest, url);
        ParcelUtils.writeNullableString(dest, name);
        ParcelUtils.writeNullableString(dest, imageUrl);
        ParcelUtils.writeNullableString(dest, city);
        ParcelUtils.writeNullableString(dest, country);
        ParcelUtils.writeNullableString(dest, countryCode);
        ParcelUtils.writeNullableString(dest, description);
        ParcelUtils.writeNullableString(dest, website);
        dest.writeInt(age);
        ParcelUtils.writeNullableString(dest, sex.toString());
        ParcelUtils.writeNullableParcelable(dest, actions, flags);
        ParcelUtils.writeNullableParcelable(dest, stats, flags);
    }

    /**
     * Reads in writeToParcel order, starting with the "USER" tag, which is read and dropped.
     */
    protected NormalUser(Parcel in) {
        ParcelUtils.readNullableString(in);
        url = ParcelUtils.readNullableString(in);
        name = ParcelUtils.readNullableString(in);
        imageUrl = ParcelUtils.readNullableString(in);
        city = ParcelUtils.readNullableString(in);
        country = ParcelUtils.readNullableString(in);
        countryCode = ParcelUtils.readNullableString(in);
        description = ParcelUtils.readNullableString(in);
        website = ParcelUtils.readNullableString(in);
        age = in.readInt();
        sex = Sex.fromCode(ParcelUtils.readNullableString(in));
        actions = ParcelUtils.readNullableParcelable(in, UserActions.CREATOR);
        stats = ParcelUtils.readNullableParcelable(in, UserStats.CREATOR);
    }

    public static final Creator<NormalUser> CREATOR = new Creator<NormalUser>() {

        @Override
        public NormalUser createFromParcel(Parcel source) {
            return new NormalUser(source);
        }

        @Override
        public NormalUser[] newArray(int size) {
            return new NormalUser[size];
        }
    };
}
