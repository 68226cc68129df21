/*
 * Extends the look row with one optional Tip2. The tip's parcel data comes after everything
 * LookViewHolderInfo writes, so reading and writing both call super first and handle the tip last.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.ParcelUtils;

public class TipViewHolderInfo extends LookViewHolderInfo {

    /**
     * This class has its own CREATOR so that unparceling builds a TipViewHolderInfo and also reads
     * the trailing tip.
     */
    public static final Parcelable.Creator<TipViewHolderInfo> CREATOR = new Parcelable.Creator<TipViewHolderInfo>() {
        @Override
        public TipViewHolderInfo createFromParcel(Parcel parcel) {
            return new TipViewHolderInfo(parcel);
        }

        @Override
        public TipViewHolderInfo[] newArray(int i) {
            return new TipViewHolderInfo[i];
        }
    };

    private Tip2 tip;

    public TipViewHolderInfo(FeedItem item, ViewType viewType) {
        super(item, viewType);
    }

    private TipViewHolderInfo(Parcel in) {
        super(in);

        // This read has to come after super(in), because the tip sits after the look, title and
        // subtitle in the parcel.
        tip = ParcelUtils.readNullableParcelable(in, Tip2.CREATOR);
    }

    public Tip2 getTip() {
        return tip;
    }

    public void setTip(Tip2 tip) {
        this.tip = tip;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeNullableParcelable(dest, tip, flags);
    }
}
