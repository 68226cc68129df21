/*
 * Base for payloads built around one optional Look2. writeToParcel emits just the look, and the
 * package-private Parcel constructor reads it back with Look2.CREATOR. Subclasses that add fields
 * must therefore write them after calling super and read them after super(in). The five nested
 * classes add no fields and share this layout; each exists so that its own CREATOR rebuilds that
 * exact class from a parcel.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class LookPayload extends Payload {

    private Look2 look;

    /**
     * Zero means the parcel holds no file descriptors. GarmentPayload and GarmentsPayload inherit
     * this value.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the look. GarmentPayload and GarmentsPayload call this first and append their
     * own fields behind it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeNullableParcelable(dest, look, flags);
    }

    /**
     * Package-private, so only classes in this package can extend the base through it. It must
     * read the same single field that writeToParcel writes.
     */
    LookPayload(Parcel in) {
        this.look = ParcelUtils.readNullableParcelable(in, Look2.CREATOR);
    }

    public Look2 getLook() {
        return look;
    }

    public void setLook(Look2 look) {
        this.look = look;
    }

    /**
     * Lets subclasses be created empty, for example by Jackson through their public no-arg
     * constructors, with the look set later through setLook.
     */
    LookPayload() {
    }

    /**
     * Adds no fields. Its CREATOR rebuilds a TrendingLook from the look alone.
     */
    public static class TrendingLook extends LookPayload {

        public static final Parcelable.Creator<TrendingLook> CREATOR = new Parcelable.Creator<TrendingLook>() {
            @Override
            public TrendingLook createFromParcel(Parcel in) {
                return new TrendingLook(in);
            }

            @Override
            public TrendingLook[] newArray(int size) {
                return new TrendingLook[size];
            }
        };

        public TrendingLook(Parcel in) {
            super(in);
        }

        public TrendingLook() {
        }
    }

    /**
     * Same layout as LookPayload. Its CREATOR makes a parceled object come back as
     * SearchLookPayload.
     */
    public static class SearchLookPayload extends LookPayload {

        public static final Parcelable.Creator<SearchLookPayload> CREATOR = new Parcelable.Creator<SearchLookPayload>() {
            @Override
            public SearchLookPayload createFromParcel(Parcel in) {
                return new SearchLookPayload(in);
            }

            @Override
            public SearchLookPayload[] newArray(int size) {
                return new SearchLookPayload[size];
            }
        };

        public SearchLookPayload(Parcel in) {
            super(in);
        }

        public SearchLookPayload() {
        }
    }

    /**
     * Carries only the look. Its CREATOR rebuilds a NewLookInTag through the shared LookPayload
     * constructor.
     */
    public static class NewLookInTag extends LookPayload {

        public static final Parcelable.Creator<NewLookInTag> CREATOR = new Parcelable.Creator<NewLookInTag>() {
            @Override
            public NewLookInTag createFromParcel(Parcel in) {
                return new NewLookInTag(in);
            }

            @Override
            public NewLookInTag[] newArray(int size) {
                return new NewLookInTag[size];
            }
        };

        public NewLookInTag(Parcel in) {
            super(in);
        }

        public NewLookInTag() {
        }
    }

    /**
     * Carries only the look. Its CREATOR rebuilds a NewLookInCatalog through the shared
     * LookPayload constructor.
     */
    public static class NewLookInCatalog extends LookPayload {

        public static final Parcelable.Creator<NewLookInCatalog> CREATOR = new Parcelable.Creator<NewLookInCatalog>() {
            @Override
            public NewLookInCatalog createFromParcel(Parcel in) {
                return new NewLookInCatalog(in);
            }

            @Override
            public NewLookInCatalog[] newArray(int size) {
                return new NewLookInCatalog[size];
            }
        };

        public NewLookInCatalog(Parcel in) {
            super(in);
        }

        public NewLookInCatalog() {
        }
    }

    /**
     * Carries only the look. Its CREATOR rebuilds a LookLikedByUser, which keeps this kind
     * distinct from the other look payloads after parceling.
     */
    public static class LookLikedByUser extends LookPayload {
        public static final Parcelable.Creator<LookLikedByUser> CREATOR = new Parcelable.Creator<LookLikedByUser>() {
            @Override
            public LookLikedByUser createFromParcel(Parcel in) {
                return new LookLikedByUser(in);
            }

            @Override
            public LookLikedByUser[] newArray(int size) {
                return new LookLikedByUser[size];
            }
        };

        public LookLikedByUser(Parcel in) {
            super(in);
        }

        public LookLikedByUser() {
        }
    }
}
