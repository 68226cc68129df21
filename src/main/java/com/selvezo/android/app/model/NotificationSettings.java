/*
 * Stores, for every notification type that can be configured, whether it is sent as a push message
 * and whether it is sent by email, each in its own NotificationState, and moves the whole set
 * through JSON and Parcel. The type-based accessors map a NotificationType to the matching field
 * through a switch and pass the medium on to that NotificationState, so callers can work with
 * types instead of field names. The no-argument constructor creates all eight states, which the
 * switch methods dereference without checking for null; writeToParcel and the Parcel constructor
 * use one shared field order.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationSettings implements Parcelable {

    // Members
    private NotificationState thanks_for_your_tip;
    /**
     * Receives the TIP type, not COMMENT_TIP, in the switch methods below.
     */
    private NotificationState look_you_follow;
    /**
     * Receives the COMMENT_TIP type in the switch methods below.
     */
    private NotificationState reply_to_your_tip;
    private NotificationState like_your_look;
    private NotificationState ask_garment_of_your_look;
    private NotificationState new_follower;
    /**
     * Has no counterpart in the social types; only the COMPANY_NEWSLETTER type, whose code is -1,
     * reaches it.
     */
    private NotificationState company_newsletter;
    private NotificationState marketing;

    /**
     * Creates every state up front so that the switch methods never dereference a null field on a
     * new object, and Jackson starts from these objects.
     */
    public NotificationSettings() {
        initSettings();
    }

    /**
     * Every NotificationState starts with both push and email false, so a fresh settings object
     * reports each type as disabled on both media.
     */
    private void initSettings() {
        thanks_for_your_tip = new NotificationState();
        look_you_follow = new NotificationState();
        reply_to_your_tip = new NotificationState();
        like_your_look = new NotificationState();
        ask_garment_of_your_look = new NotificationState();
        new_follower = new NotificationState();
        company_newsletter = new NotificationState();
        marketing = new NotificationState();
    }

    // ------------------------------------------------------------------------
    // Getter & Setter
    // ------------------------------------------------------------------------

    /**
     * Retrieve the value of the push notification state
     *
     * @param type type notification
     * @return state
     */
    public boolean getPushState(Notification.NotificationType type) {
        // The push medium is stored in the mobile flag of the type's NotificationState.
        return getState(type, NotificationState.MEDIUM.push);
    }

    /**
     * Retrieve the value of the email notification state
     *
     * @param type type notification
     * @return state
     */
    public boolean getEmailState(Notification.NotificationType type) {
        // The email medium is stored in the email flag of the type's NotificationState.
        return getState(type, NotificationState.MEDIUM.email);
    }

    /**
     * Retrieve the state of the setting
     *
     * @param notificationType The notification type
     * @param medium The medium
     * @return <code>{@code true}</code> if the setting is enabled else false
     */
    public boolean getState(Notification.NotificationType notificationType, NotificationState.MEDIUM medium) {
        // Starts as false so that a type with no case, REPLY_FORUM, reports disabled on both
        // media.
        boolean state = false;

        // Each case passes the medium on to one field's NotificationState, which returns its
        // mobile flag for push and its email flag otherwise.
        switch (notificationType) {
            case THANKS:
                state = thanks_for_your_tip.getState(medium);
                break;

            case COMMENT_TIP:
                state = reply_to_your_tip.getState(medium);
                break;

            case LIKE:
                state = like_your_look.getState(medium);
                break;

            case TIP:
                state = look_you_follow.getState(medium);
                break;

            case ASK_LOOK_TOO:
                state = ask_garment_of_your_look.getState(medium);
                break;

            case FOLLOWER:
                state = new_follower.getState(medium);
                break;

            // MARKETING and COMPANY_NEWSLETTER are covered here, unlike the six social types
            // alone.
            case MARKETING:
                state = marketing.getState(medium);
                break;

            case COMPANY_NEWSLETTER:
                state = company_newsletter.getState(medium);
                break;
        }

        return state;
    }

    /**
     * Set the state of the setting
     *
     * @param notificationType The notification type
     * @param medium      The medium
     * @param state           if <code>{@code true}</code> state is enabled
     */
    void setState(Notification.NotificationType notificationType, NotificationState.MEDIUM medium, boolean state) {
        // Package-private, reached from outside through setPushState and setEmailState; a
        // REPLY_FORUM type changes no field.
        switch (notificationType) {
            case THANKS:
                thanks_for_your_tip.setState(medium, state);
                break;

            case COMMENT_TIP:
                reply_to_your_tip.setState(medium, state);
                break;

            case LIKE:
                like_your_look.setState(medium, state);
                break;

            case TIP:
                look_you_follow.setState(medium, state);
                break;

            case ASK_LOOK_TOO:
                ask_garment_of_your_look.setState(medium, state);
                break;

            case FOLLOWER:
                new_follower.setState(medium, state);
                break;

            // Routes to the marketing field, which is kept apart from company_newsletter.
            case MARKETING:
                marketing.setState(medium, state);
                break;

            case COMPANY_NEWSLETTER:
                company_newsletter.setState(medium, state);
                break;
        }
    }

    /**
     * Sets both media of one type at once: mobileState goes to the push flag and emailState to the
     * email flag; REPLY_FORUM has no case and is ignored.
     */
    public void setStates(Notification.NotificationType notificationType, boolean mobileState, boolean emailState) {
        switch (notificationType) {
            case THANKS:
                thanks_for_your_tip.setStates(mobileState, emailState);
                break;

            case COMMENT_TIP:
                reply_to_your_tip.setStates(mobileState, emailState);
                break;

            case LIKE:
                like_your_look.setStates(mobileState, emailState);
                break;

            case TIP:
                look_you_follow.setStates(mobileState, emailState);
                break;

            case ASK_LOOK_TOO:
                ask_garment_of_your_look.setStates(mobileState, emailState);
                break;

            case FOLLOWER:
                new_follower.setStates(mobileState, emailState);
                break;

            case MARKETING:
                marketing.setStates(mobileState, emailState);
                break;

            case COMPANY_NEWSLETTER:
                company_newsletter.setStates(mobileState, emailState);
                break;
        }
    }

    /**
     * Set the value of the push notification state
     *
     * @param type type notification
     * @param val state value
     */
    public void setPushState(Notification.NotificationType type, boolean val) {
        // Changes only the push flag of the type and leaves its email flag as it was.
        setState(type, NotificationState.MEDIUM.push, val);
    }

    /**
     * Set the value of the email notification state
     *
     * @param type type notification
     * @param val state value
     */
    public void setEmailState(Notification.NotificationType type, boolean val) {
        // Changes only the email flag of the type and leaves its push flag as it was.
        setState(type, NotificationState.MEDIUM.email, val);
    }

    public NotificationState getThanks_for_your_tip() {
        return thanks_for_your_tip;
    }

    /**
     * Replaces the whole state object, so every later type-based read and write for THANKS goes to
     * the new object.
     */
    public void setThanks_for_your_tip(NotificationState thanks_for_your_tip) {
        this.thanks_for_your_tip = thanks_for_your_tip;
    }

    public NotificationState getLook_you_follow() {
        return look_you_follow;
    }

    /**
     * Backs the TIP type in the switch methods.
     */
    public void setLook_you_follow(NotificationState look_you_follow) {
        this.look_you_follow = look_you_follow;
    }

    public NotificationState getReply_to_your_tip() {
        return reply_to_your_tip;
    }

    /**
     * Backs the COMMENT_TIP type in the switch methods.
     */
    public void setReply_to_your_tip(NotificationState reply_to_your_tip) {
        this.reply_to_your_tip = reply_to_your_tip;
    }

    public NotificationState getLike_your_look() {
        return like_your_look;
    }

    public void setLike_your_look(NotificationState like_your_look) {
        this.like_your_look = like_your_look;
    }

    public NotificationState getAsk_garment_of_your_look() {
        return ask_garment_of_your_look;
    }

    public void setAsk_garment_of_your_look(NotificationState ask_garment_of_your_look) {
        this.ask_garment_of_your_look = ask_garment_of_your_look;
    }

    public NotificationState getNew_follower() {
        return new_follower;
    }

    public void setNew_follower(NotificationState new_follower) {
        this.new_follower = new_follower;
    }

    public NotificationState getCompany_newsletter() {
        return company_newsletter;
    }

    /**
     * Backs COMPANY_NEWSLETTER, the type with code -1.
     */
    public void setCompany_newsletter(NotificationState company_newsletter) {
        this.company_newsletter = company_newsletter;
    }

    public NotificationState getMarketing() {
        return marketing;
    }

    /**
     * Backs the MARKETING type, code 9.
     */
    public void setMarketing(NotificationState marketing) {
        this.marketing = marketing;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eight states are written in a fixed order, and the Parcel constructor reads them in
        // the same order; moving one line on either side would hand each state to the wrong type.
        ParcelUtils.writeNullableParcelable(dest, this.thanks_for_your_tip, flags);
        ParcelUtils.writeNullableParcelable(dest, this.look_you_follow, flags);
        ParcelUtils.writeNullableParcelable(dest, this.reply_to_your_tip, flags);
        ParcelUtils.writeNullableParcelable(dest, this.like_your_look, flags);
        ParcelUtils.writeNullableParcelable(dest, this.ask_garment_of_your_look, flags);
        ParcelUtils.writeNullableParcelable(dest, this.new_follower, flags);
        ParcelUtils.writeNullableParcelable(dest, this.company_newsletter, flags);
        ParcelUtils.writeNullableParcelable(dest, this.marketing, flags);
    }

    /**
     * Android needs this static field, named CREATOR, to rebuild NotificationSettings from a
     * Parcel.
     */
    public static final Creator<NotificationSettings> CREATOR
        = new Creator<NotificationSettings>() {

        @Override
        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        @Override
        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };

    /**
     * Bypasses initSettings and takes each field from the parcel through
     * NotificationState.CREATOR, in the order writeToParcel used.
     */
    private NotificationSettings(Parcel in) {
        this.thanks_for_your_tip = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.look_you_follow = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.reply_to_your_tip = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.like_your_look = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.ask_garment_of_your_look = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.new_follower = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.company_newsletter = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
        this.marketing = ParcelUtils.readNullableParcelable(in, NotificationState.CREATOR);
    }
}
