/*
 * Feed row that wraps a FeedItem under ViewType.CONFIRM_EMAIL and has no fields beyond the
 * inherited trigger, caption and trigger image URL.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;

public class ConfirmEmailViewHolderInfo extends FeedItemViewHolderInfo {

    public static final Parcelable.Creator<ConfirmEmailViewHolderInfo> CREATOR = new Parcelable.Creator<ConfirmEmailViewHolderInfo>() {
        @Override
        public ConfirmEmailViewHolderInfo createFromParcel(Parcel parcel) {
            return new ConfirmEmailViewHolderInfo(parcel);
        }

        @Override
        public ConfirmEmailViewHolderInfo[] newArray(int i) {
            return new ConfirmEmailViewHolderInfo[i];
        }
    };

    /**
     * The payload is never inspected, so any FeedItem is accepted here and the view type alone
     * picks the row.
     */
    public ConfirmEmailViewHolderInfo(FeedItem item) {
        super(item, ViewType.CONFIRM_EMAIL);
    }


    public ConfirmEmailViewHolderInfo(Parcel in) {
        super(in);
    }
}
