/*
 * Holds the optional follow action for a tag, filled from JSON with unknown properties ignored and
 * parceled as one nested Action.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagActions implements Parcelable {

    private Action follow;

    public Action getFollow() {
        return follow;
    }

    public void setFollow(Action follow) {
        this.follow = follow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the only field, so the private constructor reads exactly one Action back.
        ParcelUtils.writeNullableParcelable(dest, follow, flags);
    }

    public static final Parcelable.Creator<TagActions> CREATOR
            = new Parcelable.Creator<TagActions>() {
        public TagActions createFromParcel(Parcel in) {
            return new TagActions(in);
        }

        public TagActions[] newArray(int size) {
            return new TagActions[size];
        }
    };

    /**
     * Rebuilds the single follow Action with Action.CREATOR.
     */
    private TagActions(Parcel in) {
        this.follow = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
    }

    public TagActions() {
    }
}
