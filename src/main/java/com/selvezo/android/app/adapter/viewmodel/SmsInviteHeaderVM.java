/*
 * A HEADER_SMS_INVITE item with no value. Like other models with a null creator, it parcels only
 * its type ordinal, and reading it back logs that no item could be read.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extends the raw base type because it holds no value.
 */
public class SmsInviteHeaderVM extends BaseViewModel {
    public SmsInviteHeaderVM() {
        super(null, ViewType.HEADER_SMS_INVITE);
    }

    @Override
    public Creator valueCreator() {
        return null;
    }

    private SmsInviteHeaderVM(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<SmsInviteHeaderVM> CREATOR = new SmsInviteHeaderCreator();

    public static class SmsInviteHeaderCreator implements Parcelable.Creator<SmsInviteHeaderVM> {
        @Override
        public SmsInviteHeaderVM createFromParcel(Parcel parcel){
            return new SmsInviteHeaderVM(parcel);
        }
        @Override
        public SmsInviteHeaderVM[] newArray(int size){
            return new SmsInviteHeaderVM[size];
        }
    }
}
