/*
 * Declares the profile contract shared by normal and brand users: name, image, location, country
 * code, description, website, age, sex, actions, stats and setters for the editable fields.
 * Jackson chooses NormalUser or BrandUser from the objectType property and uses UnknownContent for
 * anything else. The static CREATOR makes the same choice when reading parcels, peeking at the
 * leading type string and rewinding so the concrete creator reads the full object. Because clone
 * is declared here with a User return type, callers can clone through the interface without a
 * cast.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.selvezo.android.app.model.action.UserActions;
import com.selvezo.android.app.model.payload.UnknownContent;
import com.selvezo.android.app.model.stat.UserStats;
import com.selvezo.android.app.util.ParcelUtils;

@JsonTypeInfo(defaultImpl = UnknownContent.class, include = JsonTypeInfo.As.PROPERTY, property = "objectType", visible = false, use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
        @JsonSubTypes.Type(value = NormalUser.class, name = "USER"),
        @JsonSubTypes.Type(value = BrandUser.class, name = "USER_BRAND")
})

public interface User extends Parcelable, Cloneable {

    User clone() throws CloneNotSupportedException;

    public boolean isBrand();

    String getUrl();

    String getName();

    String getImageUrl();

    String getCity();

    String getCountry();

    String getDescription();

    String getWebsite();

    int getAge();

    NormalUser.Sex getSex();
    
    UserActions getActions();
    
    UserStats getStats();

    void setCity(String city);

    void setCountry(String country);

    void setImageUrl(String imageurl);

    void setDescription(String description);

    void setName(String name);

    void setWebsite(String website);
    
    public String getCountryCode();
    public void setCountryCode(String countryCode) ;
    
    // Takes sex as a String, while getSex returns NormalUser.Sex, so each implementation converts
    // between the two.
    public void setSex(String sex) ;
    

    static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User createFromParcel(Parcel in) {
            User user;
            // Peeks at the type name and rewinds to it, so each user subtype must write its type
            // name first.
            int dataPosition = in.dataPosition();
            String objectType = ParcelUtils.readNullableString(in);
            in.setDataPosition(dataPosition);

            // Any name other than USER and USER_BRAND, including TAG, gives an empty
            // UnknownContent without reading the rest of the object.
            if (objectType == null) {
                user = new UnknownContent();
            } else {
                switch (objectType) {
                    case "USER":
                        user = NormalUser.CREATOR.createFromParcel(in);
                        break;
                    case "USER_BRAND":
                        user = BrandUser.CREATOR.createFromParcel(in);
                        break;
                    default:
                        user = new UnknownContent();
                }
            }
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
