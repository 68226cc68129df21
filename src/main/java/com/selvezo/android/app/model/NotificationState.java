package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

/**
 * Holds whether one notification type is delivered by push (stored as mobile) and by email; both
 * default to false.
 */
public class NotificationState implements Parcelable {

    public enum MEDIUM {push, email}

    // Members
    private boolean mobile;
    private boolean email;

    /**
     * Flag indicating whether or not the user will receive an email notification
     *
     * @return state
     */
    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    /**
     * Flag indicating whether or not the user will receive an push notification
     *
     * @return state
     */
    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    /**
     * Retrieve the state of the setting
     *
     * @param medium The medium
     * @return <code>{@code true}</code> if the setting is enabled else false
     */
    public boolean getState(NotificationState.MEDIUM medium) {
        // Any medium other than push, including null, reads the email flag.
        boolean state = false;

        if (medium == MEDIUM.push) {
            state = mobile;
        } else {
            state = email;
        }

        return state;
    }

    /**
     * Set the state of the setting
     *
     * @param medium The medium
     * @param state if <code>{@code true}</code> state is enabled
     */
    public void setState(NotificationState.MEDIUM medium, boolean state) {
        // A null medium changes nothing here, unlike getState, which treats it as email.
        if (medium == MEDIUM.push) {
            mobile = state;
        } else if (medium == MEDIUM.email) {
            email = state;
        }
    }

    public void setStates(boolean mobileState, boolean emailState) {
        mobile = mobileState;
        email = emailState;
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------
    // Parcelable
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mobile is written before email and must be read back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBoolean(dest, this.mobile);
        ParcelUtils.writeBoolean(dest, this.email);
    }

    public static final Creator<NotificationState> CREATOR
        = new Creator<NotificationState>() {

        @Override
        public NotificationState createFromParcel(Parcel in) {
            return new NotificationState(in);
        }

        @Override
        public NotificationState[] newArray(int size) {
            return new NotificationState[size];
        }
    };

    private NotificationState(Parcel in) {
        this.mobile = ParcelUtils.readBoolean(in);
        this.email = ParcelUtils.readBoolean(in);
    }

    public NotificationState() {
    }
}
