/*
 * Feed row that wraps a FeedItem under ViewType.AUDIENCE_NETWORK_AD and adds no state, so its
 * parcel layout is exactly the one FeedItemViewHolderInfo writes.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;

public class AudienceNetworkAdViewHolderInfo extends FeedItemViewHolderInfo {

    /**
     * createFromParcel passes the parcel to the Parcel constructor, which reads only the inherited
     * fields, and newArray returns an array filled with nulls.
     */
    public static final Parcelable.Creator<AudienceNetworkAdViewHolderInfo> CREATOR = new Parcelable.Creator<AudienceNetworkAdViewHolderInfo>() {
        @Override
        public AudienceNetworkAdViewHolderInfo createFromParcel(Parcel parcel) {
            return new AudienceNetworkAdViewHolderInfo(parcel);
        }

        @Override
        public AudienceNetworkAdViewHolderInfo[] newArray(int i) {
            return new AudienceNetworkAdViewHolderInfo[i];
        }
    };

    public AudienceNetworkAdViewHolderInfo(FeedItem item) {
        super(item, ViewType.AUDIENCE_NETWORK_AD);
    }


    public AudienceNetworkAdViewHolderInfo(Parcel in) {
        super(in);
    }
}
