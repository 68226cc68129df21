/*
 * Base for list-item view models: each pairs an optional Parcelable value with a ViewType and can
 * be written to and rebuilt from a Parcel. Subclasses supply valueCreator. When it is non-null,
 * the value is written before the type ordinal and read back in the same order. When it is null,
 * only the ordinal is stored, and the value comes back as null.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

public abstract class BaseViewModel<T extends Parcelable> implements Parcelable {

    /**
     * Adapters and parcels carry these as ordinals, so inserting or reordering constants changes
     * which type a given int means.
     */
    public enum ViewType {
        CARD_LOOK_WITH_WANT_BOTTOM, // 0
        CARD_LOOK_WITH_TIP_BOTTOM, // 1
        CARD_LOOK_WITH_TIP_TOP, // 2
        CARD_LOOK_NO_FOOTER, // 3
        CARD_SPONSORED_LOOK, // 4
        CARD_MOSAIC_OF_LOOKS, // 5
        CARD_LOOK_WITH_TIPS_BOTTOM, // 6
        CARD_LOOK_WITH_TIPS_TOP, // 7
        CARD_COMMENTS, // 8
        CARD_COMMENT, // 9
        PADDING,
        LOAD_MORE,
        EMPTY,
        HEADER_TAG,
        HEADER_USER_WISHLIST,
        HEADER_SMS_INVITE,
        CELL_NOTIFICATION,
        CELL_USER,
        CARD_TAG,
        CARD_FEATURE_ITEM,
        CELL_NOTIFICATION_MARKETING,
        HEADER_EXPLORE,
        SEGMENT_EXPLORE,
        EXPLORE_CELL_CATEGORY,
        EXPLORE_CELL_TAG,
        CARD_TIP,
        CARD_FILTER_GARMENTS,
        CARD_ADD_TIP,
        CONFIRM_EMAIL,
        CARD_WANT_FOOTER,
        CARD_EDITO,
        AUDIENCE_NETWORK_AD,
        ADMOB_AD,
    }

    private final T value;
    private final ViewType type;

    /**
     * The Parcel constructor below calls this before any subclass field is set, so implementations
     * must return a constant rather than rely on instance state.
     */
    protected abstract Parcelable.Creator<T> valueCreator();

    protected BaseViewModel(T value, ViewType type) {
        this.value = value;
        this.type = type;
    }

    public ViewType getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        if(valueCreator()!=null) {
            ParcelUtils.writeNullableParcelable(parcel, value, flags);
        }
        parcel.writeInt(type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected BaseViewModel(Parcel parcel) {
        if(valueCreator() != null) {
            Analytics.logDebug("BASE_VIEW_MODEL", "itemCreator: " + valueCreator().getClass().getName());
            value = (T) ParcelUtils.readNullableParcelable(parcel, valueCreator());
        }
        else {
            value = null;

            Analytics.logMessage("BASE_VIEW_MODEL", "could not read item: "+getClass().getName());
        }

        // Reads the ordinal that writeToParcel wrote last.
        type = ViewType.values()[parcel.readInt()];
    }
}
