/*
 * Pairs a list of tips with a list of users. Jackson deserialises it with unknown properties
 * ignored, and it moves between Android components as a Parcelable. writeToParcel writes tips and
 * then wants, and the private constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopTipsAndWants implements Parcelable {

    private static final String TAG = "TOP";

    public TopTipsAndWants(){
    }

    private List<Tip2> tips;
    private List<User> wants;

    public List<Tip2> getTips() {
        return tips;
    }

    public void setTips(List<Tip2> tips) {
        this.tips = tips;
    }

    public List<User> getWants() {
        return wants;
    }

    public void setWants(List<User> wants) {
        this.wants = wants;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeTypedList(dest, this.tips, flags);
        ParcelUtils.writeTypedList(dest, this.wants, flags);
    }

    private TopTipsAndWants(Parcel parcel) {
        this.tips = ParcelUtils.readTypedList(parcel, Tip2.CREATOR);
        // Goes through the User interface's CREATOR, which picks each element's concrete type from
        // the type name at the front of its parcelled data.
        this.wants = ParcelUtils.readTypedList(parcel, User.CREATOR);
    }

    public static final Creator<TopTipsAndWants> CREATOR = new Creator<TopTipsAndWants>() {

        @Override
        public TopTipsAndWants createFromParcel(Parcel in) {
            return new TopTipsAndWants(in);
        }

        @Override
        public TopTipsAndWants[] newArray(int size) {
            return new TopTipsAndWants[size];
        }
    };

}
