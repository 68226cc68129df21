/*
 * Feed row that carries one Look2 with a title and subtitle, on top of the inherited trigger,
 * caption and trigger image URL. The constructor sets only the base data, and the look and texts
 * are filled in later through the setters. The parcel holds the base fields, then look, title and
 * subtitle, and the tip subclasses add their own data after that.
 */
package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.ParcelUtils;

public class LookViewHolderInfo extends FeedItemViewHolderInfo {

    public static final Parcelable.Creator<LookViewHolderInfo> CREATOR = new Parcelable.Creator<LookViewHolderInfo>() {
        @Override
        public LookViewHolderInfo createFromParcel(Parcel parcel) {
            return new LookViewHolderInfo(parcel);
        }

        @Override
        public LookViewHolderInfo[] newArray(int i) {
            return new LookViewHolderInfo[i];
        }
    };

    private Look2 look;
    private CharSequence title;
    private CharSequence subtitle;

    /**
     * The caller picks the view type, so one class can back several card layouts and subclasses
     * can pass their own type through.
     */
    public LookViewHolderInfo(FeedItem item, ViewType viewType) {
        super(item, viewType);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The look goes through the nullable helper, and these three writes must stay in the order
        // the Parcel constructor reads them.
        ParcelUtils.writeNullableParcelable(dest, look, flags);
        ParcelUtils.writeCharSequence(dest, title, flags);
        ParcelUtils.writeCharSequence(dest, subtitle, flags);
    }

    LookViewHolderInfo(Parcel in) {
        super(in);

        look = ParcelUtils.readNullableParcelable(in, Look2.CREATOR);
        title = ParcelUtils.readCharSequence(in);
        subtitle = ParcelUtils.readCharSequence(in);
    }

    public Look2 getLook() {
        return look;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setLook(Look2 look) {
        this.look = look;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }
}
