package com.selvezo.android.app.adapter.viewmodel.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Trigger;
import com.selvezo.android.app.util.ParcelUtils;

/**
 * Base for feed rows that wrap a FeedItem. Subclasses append their own fields after the trigger,
 * caption and trigger image URL written here.
 */
public abstract class FeedItemViewHolderInfo extends BaseViewModel<FeedItem> {

    private Trigger trigger;
    private CharSequence caption;
    private String triggerImageUrl;

    FeedItemViewHolderInfo(FeedItem item, ViewType viewType) {
        super(item, viewType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Trigger, caption and trigger image URL use the nullable helpers, so each may be null. They must be
        // written in the same order as the Parcel constructor reads them.
        ParcelUtils.writeNullableParcelable(dest, trigger, flags);
        ParcelUtils.writeCharSequence(dest, caption, flags);
        ParcelUtils.writeNullableString(dest, triggerImageUrl);
    }

    FeedItemViewHolderInfo(Parcel in) {
        super(in);

        trigger = ParcelUtils.readNullableParcelable(in, Trigger.CREATOR);
        caption = ParcelUtils.readCharSequence(in);
        triggerImageUrl = ParcelUtils.readNullableString(in);
    }

    /**
     * All feed rows parcel their wrapped value as a FeedItem, whatever its payload.
     */
    @Override
    public Parcelable.Creator<FeedItem> valueCreator() {
        return FeedItem.CREATOR;
    }

    public Trigger getTrigger() {
        return trigger;
    }
    public CharSequence getCaption() { return caption; }
    public String getTriggerImageUrl() { return triggerImageUrl; }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }
    public void setCaption(CharSequence caption) { this.caption = caption; }
    public void setTriggerImageUrl(String triggerImageUrl) {
        this.triggerImageUrl = triggerImageUrl;
    }
}
