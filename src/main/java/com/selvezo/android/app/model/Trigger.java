/*
 * Declares what set off an event, something with a name and an image URL, implemented by normal
 * users, brand users and tags. For JSON, Jackson picks the class from the objectType property and
 * falls back to UnknownContent for names it does not know. For parcels, CREATOR makes the same
 * choice by peeking at the first string written for the object.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.selvezo.android.app.model.payload.UnknownContent;
import com.selvezo.android.app.util.ParcelUtils;

@JsonTypeInfo(defaultImpl = UnknownContent.class, include = JsonTypeInfo.As.PROPERTY, property = "objectType", visible = false, use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({
        @JsonSubTypes.Type(value = NormalUser.class, name = "USER"),
        @JsonSubTypes.Type(value = BrandUser.class, name = "USER_BRAND"),
        @JsonSubTypes.Type(value = TagInfo2.class, name = "TAG")
})

public interface Trigger extends Parcelable {
    
    
    String getName();

    String getImageUrl();

    static final Creator<Trigger> CREATOR = new Creator<Trigger>() {

        @Override
        public Trigger createFromParcel(Parcel in) {
            Trigger trigger;
            // Saves the position so the peeked type string can be unread; the chosen subtype then
            // parses the whole object from its start, which requires each subtype to write its
            // type name first.
            int dataPosition = in.dataPosition();
            String objectType = ParcelUtils.readNullableString(in);
            in.setDataPosition(dataPosition);

            // A null type, or any name other than the three below, gives an empty UnknownContent,
            // and nothing further is read from the parcel for it.
            if (objectType == null) {
                trigger = new UnknownContent();
            } else {
                switch (objectType) {
                    case "USER":
                        trigger = NormalUser.CREATOR.createFromParcel(in);
                        break;
                    case "USER_BRAND":
                        trigger = BrandUser.CREATOR.createFromParcel(in);
                        break;
                    case "TAG":
                        // TAG is built with TagInfo2's constructor directly rather than through a
                        // CREATOR.
                        trigger = new TagInfo2(in);
                        break;
                    default:
                        trigger = new UnknownContent();
                }
            }
            return trigger;
        }

        @Override
        public Trigger[] newArray(int size) {
            return new Trigger[size];
        }
    };

}
