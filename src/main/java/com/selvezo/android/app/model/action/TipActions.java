/*
 * Groups three optional actions on a tip: like, reply and report. Jackson fills them through the
 * setters and drops unknown properties. For Parcel transport, each is written as a nested Action
 * in a fixed order that the private constructor repeats.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipActions implements Parcelable {

    private Action like;
    private Action reply;
    private Action report;

    public Action getReply() {
        return reply;
    }

    public void setReply(Action reply) {
        this.reply = reply;
    }

    public Action getLike() {
        return like;
    }

    public void setLike(Action like) {
        this.like = like;
    }

    public Action getReport() {
        return report;
    }

    public void setReport(Action report) {
        this.report = report;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is like, reply, report, which is not the order of the getters above.
        // The constructor must follow this write order, not the order of the accessors.
        ParcelUtils.writeNullableParcelable(dest, like, flags);
        ParcelUtils.writeNullableParcelable(dest, reply, flags);
        ParcelUtils.writeNullableParcelable(dest, report, flags);
    }

    public static final Parcelable.Creator<TipActions> CREATOR
            = new Parcelable.Creator<TipActions>() {
        public TipActions createFromParcel(Parcel in) {
            return new TipActions(in);
        }

        public TipActions[] newArray(int size) {
            return new TipActions[size];
        }
    };

    /**
     * Reads like, reply and report in the order they were written, each rebuilt with
     * Action.CREATOR.
     */
    private TipActions(Parcel in) {
        this.like = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.reply = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.report = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
    }

    /**
     * Jackson uses this empty constructor and then fills the three actions through the setters.
     */
    public TipActions() {
    }
}
