/*
 * Feed row that shows several Look2 items as one card under ViewType.CARD_MOSAIC_OF_LOOKS. The
 * list is kept next to the wrapped FeedItem and is written to the parcel after the inherited
 * fields. It is read back from that same position.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

public class FeedItemLooksMosaicViewHolderInfo extends FeedItemViewHolderInfo {

    public static final Parcelable.Creator<FeedItemLooksMosaicViewHolderInfo> CREATOR = new Parcelable.Creator<FeedItemLooksMosaicViewHolderInfo>() {
        @Override
        public FeedItemLooksMosaicViewHolderInfo createFromParcel(Parcel parcel) {
            return new FeedItemLooksMosaicViewHolderInfo(parcel);
        }

        @Override
        public FeedItemLooksMosaicViewHolderInfo[] newArray(int i) {
            return new FeedItemLooksMosaicViewHolderInfo[i];
        }
    };

    /**
     * Holds the caller's list reference rather than a copy, so any later change to that list shows
     * up through getLooks.
     */
    private final List<Look2> looks;

    /**
     * Package-private, so only code in the feed package can build a mosaic row.
     */
    FeedItemLooksMosaicViewHolderInfo(FeedItem item, List<Look2> looks) {
        super(item, ViewType.CARD_MOSAIC_OF_LOOKS);

        this.looks = looks;
    }

    private FeedItemLooksMosaicViewHolderInfo(Parcel in) {
        super(in);

        looks = ParcelUtils.readTypedList(in, Look2.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelUtils.writeTypedList(dest, looks, flags);
    }

    public List<Look2> getLooks() {
        return looks;
    }
}
