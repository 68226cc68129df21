/*
 * Extends the single-look payload with a Tip2 and carries both through a Parcel: whatever the
 * parent writes comes first, then the tip, and the Parcel constructor reads back in that same
 * order. Five concrete subclasses differ only in their class, and each exposes a CREATOR that
 * delegates to the shared Parcel constructor, so the concrete class is kept across a parcel round
 * trip. Jackson skips unknown JSON properties for this type.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class TipPayload extends LookPayload {

    public Tip2 getTip() {
        return tip;
    }

    public void setTip(Tip2 tip) {
        this.tip = tip;
    }

    private Tip2 tip;

    /**
     * Package-private, so instances come from the nested subclasses.
     */
    TipPayload() {
    }

    /* BOILERPLATE PARCELABLE STUFF BELOW */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's data must come first, because the Parcel constructor calls super(in) before
        // reading the tip.
        super.writeToParcel(dest, flags);
        // Uses the nullable helper, paired with readNullableParcelable in the Parcel constructor;
        // swapping either side for a different helper breaks the read.
        ParcelUtils.writeNullableParcelable(dest, tip, flags);
    }

    TipPayload(Parcel in) {
        super(in);
        // Read after super(in) has consumed the parent's part of the stream, matching the write
        // order above.
        tip = ParcelUtils.readNullableParcelable(in, Tip2.CREATOR);
    }

    /**
     * Each subclass adds no fields, so its parcel layout is exactly TipPayload's; only the class
     * differs.
     */
    public static class NewTipByUser extends TipPayload {
        public NewTipByUser() {
        }

        public NewTipByUser(Parcel in) {
            super(in);
        }

        public static final Creator<NewTipByUser> CREATOR = new Creator<NewTipByUser>() {
            public NewTipByUser createFromParcel(Parcel source) {
                return new NewTipByUser(source);
            }

            public NewTipByUser[] newArray(int size) {
                return new NewTipByUser[size];
            }
        };
    }

    public static class NewTipInTag extends TipPayload {
        public NewTipInTag() {
        }

        public NewTipInTag(Parcel in) {
            super(in);
        }

        public static final Creator<NewTipInTag> CREATOR = new Creator<NewTipInTag>() {
            public NewTipInTag createFromParcel(Parcel source) {
                return new NewTipInTag(source);
            }

            public NewTipInTag[] newArray(int size) {
                return new NewTipInTag[size];
            }
        };
    }

    /**
     * Carries a single Tip2 in the same layout as the tip payloads beside it.
     */
    public static class NewCommentByUser extends TipPayload {
        public NewCommentByUser() {
        }

        public NewCommentByUser(Parcel in) {
            super(in);
        }

        public static final Creator<NewCommentByUser> CREATOR = new Creator<NewCommentByUser>() {
            public NewCommentByUser createFromParcel(Parcel source) {
                return new NewCommentByUser(source);
            }

            public NewCommentByUser[] newArray(int size) {
                return new NewCommentByUser[size];
            }
        };
    }

    public static class TipWishedByUser extends TipPayload {
        public TipWishedByUser() {
        }

        public TipWishedByUser(Parcel in) {
            super(in);
        }

        public static final Creator<TipWishedByUser> CREATOR = new Creator<TipWishedByUser>() {
            public TipWishedByUser createFromParcel(Parcel source) {
                return new TipWishedByUser(source);
            }

            public TipWishedByUser[] newArray(int size) {
                return new TipWishedByUser[size];
            }
        };
    }

    /**
     * Shares the same tip layout; no extra fields are parcelled.
     */
    public static class SponsoredLook extends TipPayload {
        public SponsoredLook() {
        }

        public SponsoredLook(Parcel in) {
            super(in);
        }

        public static final Creator<SponsoredLook> CREATOR = new Creator<SponsoredLook>() {
            public SponsoredLook createFromParcel(Parcel source) {
                return new SponsoredLook(source);
            }

            public SponsoredLook[] newArray(int size) {
                return new SponsoredLook[size];
            }
        };
    }
}
