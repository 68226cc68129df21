/*
 * Holds a list of Look2 items for a feed payload and carries it through an Android Parcel. Three
 * concrete subclasses differ only in their class, and each one's CREATOR hands the Parcel to the
 * shared constructor here, so the concrete type survives unparcelling. Only the looks list goes
 * into the Parcel, and the Parcel constructor must read it back in the same position that
 * writeToParcel wrote it.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;

import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

public abstract class LooksPayload extends Payload {

    public List<Look2> getLooks() {
        return looks;
    }

    public void setLooks(List<Look2> looks) {
        this.looks = looks;
    }

    private List<Look2> looks;

    /**
     * Package-private, so only the nested subclasses (or others in this package) can create
     * instances.
     */
    LooksPayload() {
    }

    /* BOILERPLATE PARCELABLE STUFF BELOW */

    LooksPayload(Parcel in) {
        // Reads with the typed-list helper that pairs with writeTypedList in writeToParcel; both
        // must change together or unparcelling misreads the stream.
        looks = ParcelUtils.readTypedList(in, Look2.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list with Look2's own parcel format via ParcelUtils.
        ParcelUtils.writeTypedList(dest, looks, flags);
    }

    /**
     * The base class is abstract, so each concrete subclass needs its own CREATOR to be rebuilt
     * from a Parcel.
     */
    public static class NewLooksInTag extends LooksPayload {
        public NewLooksInTag() {
        }

        public NewLooksInTag(Parcel in) {
            super(in);
        }

        public static final Creator<NewLooksInTag> CREATOR = new Creator<NewLooksInTag>() {
            public NewLooksInTag createFromParcel(Parcel source) {
                return new NewLooksInTag(source);
            }

            public NewLooksInTag[] newArray(int size) {
                return new NewLooksInTag[size];
            }
        };
    }

    public static class NewLooksInCatalog extends LooksPayload {
        public NewLooksInCatalog() {
        }

        public NewLooksInCatalog(Parcel in) {
            super(in);
        }

        public static final Creator<NewLooksInCatalog> CREATOR = new Creator<NewLooksInCatalog>() {
            public NewLooksInCatalog createFromParcel(Parcel source) {
                return new NewLooksInCatalog(source);
            }

            public NewLooksInCatalog[] newArray(int size) {
                return new NewLooksInCatalog[size];
            }
        };
    }

    public static class LooksLikedByUser extends LooksPayload {
        public LooksLikedByUser() {
        }

        public LooksLikedByUser(Parcel in) {
            super(in);
        }

        public static final Creator<LooksLikedByUser> CREATOR = new Creator<LooksLikedByUser>() {
            public LooksLikedByUser createFromParcel(Parcel source) {
                return new LooksLikedByUser(source);
            }

            public LooksLikedByUser[] newArray(int size) {
                return new LooksLikedByUser[size];
            }
        };
    }
}
