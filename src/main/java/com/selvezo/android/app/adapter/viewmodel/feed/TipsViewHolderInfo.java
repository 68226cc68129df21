/*
 * Extends the look row with a list of Tip2 that is written to the parcel after the look row's
 * fields. The list comes either straight from the caller or from a TipsPayload, and it is final
 * once the row is built.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.payload.TipsPayload;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

public class TipsViewHolderInfo extends LookViewHolderInfo {
    public static final Parcelable.Creator<TipsViewHolderInfo> CREATOR = new Parcelable.Creator<TipsViewHolderInfo>() {
        @Override
        public TipsViewHolderInfo createFromParcel(Parcel parcel) {
            return new TipsViewHolderInfo(parcel);
        }

        @Override
        public TipsViewHolderInfo[] newArray(int i) {
            return new TipsViewHolderInfo[i];
        }
    };

    private final List<Tip2> tips;

    /**
     * Takes the reference returned by payload.getTips(), and the payload is a separate argument
     * from item.
     */
    public TipsViewHolderInfo(FeedItem item, TipsPayload payload, ViewType viewType) {
        super(item, viewType);

        tips = payload.getTips();
    }

    /**
     * Stores the given list reference as it is.
     */
    public TipsViewHolderInfo(FeedItem item, List<Tip2> tips, ViewType viewType) {
        super(item, viewType);

        this.tips = tips;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the superclass writes, which matches the Parcel constructor, where the
        // tips are read last.
        ParcelUtils.writeTypedList(dest, tips, flags);
    }

    public TipsViewHolderInfo(Parcel in) {
        super(in);

        tips = ParcelUtils.readTypedList(in, Tip2.CREATOR);
    }

    public List<Tip2> getTips() {
        return tips;
    }
}
