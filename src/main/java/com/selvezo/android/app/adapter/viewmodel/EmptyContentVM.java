/*
 * Represents the empty-list state for a filter: it wraps the FilterInfo as an EMPTY item and works
 * out the message to show up front. When the given user's name matches the session user, the
 * constructor uses the current user's no-content text. Otherwise it formats the other user's name
 * into a second resource. The message is written after the base fields and read back in that same
 * order.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.selvezo.android.app.fragment.filter.FilterInfo;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

public class EmptyContentVM extends BaseViewModel<FilterInfo> {

    /**
     * Not final because the parcel constructor assigns it after super returns; it may hold styled
     * resource text or parsed HTML.
     */
    private CharSequence message;

    private static CharSequence buildMessage(Context context, FilterInfo fi, User user) {

        // The other user's name is escaped, put into the string resource and the result parsed as
        // HTML.
        return Html.fromHtml(context.getResources().getString(fi.getNoContentStringOtherUserResId(),
                TextUtils.htmlEncode(user.getName())));
    }

    public EmptyContentVM(Context context, User user, FilterInfo fi) {
        super(fi, ViewType.EMPTY);

        if(SessionManager.getInstance().isCurrentUserName(user.getName())) {
            message = context.getText(fi.getNoContentStringCurrentUserResId());
        } else {
            message = buildMessage(context, fi, user);
        }
    }

    public CharSequence getMessage() {
        return message;
    }

    @Override
    public Creator<FilterInfo> valueCreator() {
        // The base class calls this once on each write and several times on each read, so this
        // line is logged that often.
        Analytics.logDebug("EMPTY_CONTENT_VM", "resuming empty content VM");
        return FilterInfo.CREATOR;
    }

    private EmptyContentVM(Parcel parcel){
        super(parcel);
        this.message = ParcelUtils.readCharSequence(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        super.writeToParcel(parcel, flags);

        ParcelUtils.writeCharSequence(parcel, message, flags);
    }

    public static final Parcelable.Creator<EmptyContentVM> CREATOR = new EmptyContentCreator();

    public static class EmptyContentCreator implements Parcelable.Creator<EmptyContentVM> {
        @Override
        public EmptyContentVM createFromParcel(Parcel parcel){
            return new EmptyContentVM(parcel);
        }
        @Override
        public EmptyContentVM[] newArray(int size){
            return new EmptyContentVM[size];
        }
    }
}
