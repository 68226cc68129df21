/*
 * Groups six optional actions offered on a look: like, report, addGarment, share, want and merge.
 * Jackson fills them through the setters and ignores unknown properties. For Parcel transport,
 * each field is written as a nested Action and read back in the same sequence.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LookActions implements Parcelable {

    private Action like;
    private Action report;
    private Action addGarment;
    private Action share;
    private Action want;
    private Action merge;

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

    public Action getAddGarment() {
        return addGarment;
    }

    public void setAddGarment(Action addGarment) {
        this.addGarment = addGarment;
    }

    public Action getShare() {
        return share;
    }

    public void setShare(Action share) {
        this.share = share;
    }

    public Action getWant() {
        return want;
    }

    public void setWant(Action want) {
        this.want = want;
    }

    public void setMerge(Action merge) {
        this.merge = merge;
    }

    public Action getMerge() {
        return merge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order like, report, addGarment, share, want, merge is the parcel layout. If a new
        // field were written only here, just after report, the constructor would read it into
        // addGarment, and share, want and merge would each land one slot off. A new field must
        // take the same position in both methods.
        ParcelUtils.writeNullableParcelable(dest, like, flags);
        ParcelUtils.writeNullableParcelable(dest, report, flags);
        ParcelUtils.writeNullableParcelable(dest, addGarment, flags);
        ParcelUtils.writeNullableParcelable(dest, share, flags);
        ParcelUtils.writeNullableParcelable(dest, want, flags);
        ParcelUtils.writeNullableParcelable(dest, merge, flags);
    }

    public static final Parcelable.Creator<LookActions> CREATOR
            = new Parcelable.Creator<LookActions>() {
        public LookActions createFromParcel(Parcel in) {
            return new LookActions(in);
        }

        public LookActions[] newArray(int size) {
            return new LookActions[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. Every read uses Action.CREATOR because each slot
     * holds an Action.
     */
    private LookActions(Parcel in) {
        this.like = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.report = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.addGarment = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.share = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.want = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
        this.merge = ParcelUtils.readNullableParcelable(in, Action.CREATOR);
    }

    /**
     * Jackson uses this empty constructor and then fills the actions through the setters.
     */
    public LookActions() {
    }
}
