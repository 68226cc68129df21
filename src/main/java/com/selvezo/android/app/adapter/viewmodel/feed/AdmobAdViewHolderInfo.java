/*
 * Feed row for an ad item that wraps a FeedItem under ViewType.ADMOB_AD and adds no fields of its
 * own, so it parcels only the trigger, caption and trigger image URL that FeedItemViewHolderInfo
 * writes.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.payload.AdmobAd;

public class AdmobAdViewHolderInfo extends FeedItemViewHolderInfo {

    public static final Parcelable.Creator<AdmobAdViewHolderInfo> CREATOR = new Parcelable.Creator<AdmobAdViewHolderInfo>() {
        @Override
        public AdmobAdViewHolderInfo createFromParcel(Parcel parcel) {
            return new AdmobAdViewHolderInfo(parcel);
        }

        @Override
        public AdmobAdViewHolderInfo[] newArray(int i) {
            return new AdmobAdViewHolderInfo[i];
        }
    };

    public AdmobAdViewHolderInfo(FeedItem item) {
        super(item, ViewType.ADMOB_AD);
        AdmobAd ad = (AdmobAd) item.getPayload();

    }


    /**
     * Public, so code other than CREATOR can also restore this row from a parcel.
     */
    public AdmobAdViewHolderInfo(Parcel in) {
        super(in);
    }




}
