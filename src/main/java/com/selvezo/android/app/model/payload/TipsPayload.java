/*
 * Extends the single-look payload with a list of Tip2 entries and makes the pair Parcelable:
 * writeToParcel appends the list after the parent's data, and the Parcel constructor reads them
 * back in the same order. Four subclasses differ only in their class, each with a CREATOR that
 * feeds the shared Parcel constructor, so the concrete class survives unparcelling.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;

import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

/**
 * Declares no CREATOR of its own; only the nested subclasses can be rebuilt from a Parcel.
 */
public class TipsPayload extends LookPayload {

    public List<Tip2> getTips() {
        return tips;
    }

    public void setTips(List<Tip2> tips) {
        this.tips = tips;
    }

    private List<Tip2> tips;

    /**
     * Package-private, so instances normally come from the nested subclasses.
     */
    TipsPayload() {
    }

    /* BOILERPLATE PARCELABLE STUFF BELOW */

    TipsPayload(Parcel in) {
        super(in);
        // Must come after super(in), mirroring writeToParcel, which writes the parent's data
        // before the list.
        tips = ParcelUtils.readTypedList(in, Tip2.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Paired with readTypedList in the Parcel constructor; both sides must use Tip2's parcel
        // format.
        ParcelUtils.writeTypedList(dest, tips, flags);
    }

    /**
     * Adds no fields, so its parcel layout is exactly TipsPayload's.
     */
    public static class NewTipsByUser extends TipsPayload {
        public NewTipsByUser() {
        }

        public NewTipsByUser(Parcel in) {
            super(in);
        }

        public static final Creator<NewTipsByUser> CREATOR = new Creator<NewTipsByUser>() {
            public NewTipsByUser createFromParcel(Parcel source) {
                return new NewTipsByUser(source);
            }

            public NewTipsByUser[] newArray(int size) {
                return new NewTipsByUser[size];
            }
        };
    }

    public static class NewTipsInTag extends TipsPayload {
        public NewTipsInTag() {
        }

        public NewTipsInTag(Parcel in) {
            super(in);
        }

        public static final Creator<NewTipsInTag> CREATOR = new Creator<NewTipsInTag>() {
            public NewTipsInTag createFromParcel(Parcel source) {
                return new NewTipsInTag(source);
            }

            public NewTipsInTag[] newArray(int size) {
                return new NewTipsInTag[size];
            }
        };
    }

    /**
     * Carries a list of Tip2 entries in the same layout as the other list payloads here.
     */
    public static class NewCommentsByUser extends TipsPayload {
        public NewCommentsByUser() {
        }

        public NewCommentsByUser(Parcel in) {
            super(in);
        }

        public static final Creator<NewCommentsByUser> CREATOR = new Creator<NewCommentsByUser>() {
            public NewCommentsByUser createFromParcel(Parcel source) {
                return new NewCommentsByUser(source);
            }

            public NewCommentsByUser[] newArray(int size) {
                return new NewCommentsByUser[size];
            }
        };
    }

    public static class TipsWishedByUser extends TipsPayload {
        public TipsWishedByUser() {
        }

        public TipsWishedByUser(Parcel in) {
            super(in);
        }

        public static final Creator<TipsWishedByUser> CREATOR = new Creator<TipsWishedByUser>() {
            public TipsWishedByUser createFromParcel(Parcel source) {
                return new TipsWishedByUser(source);
            }

            public TipsWishedByUser[] newArray(int size) {
                return new TipsWishedByUser[size];
            }
        };
    }
}
