package com.selvezo.android.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Older one-flag-per-type settings; NotificationSettings keeps separate push and email states
 * instead.
 */
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationSetting {

    // Members
    private boolean thanks_for_your_tip;
    private boolean look_you_follow;
    private boolean reply_to_your_tip;
    private boolean like_your_look;
    private boolean ask_garment_of_your_look;
    private boolean new_follower;

    /**
     * Flag indicating whether a tip you left gets thanked or not
     */
    public boolean isThanks_for_your_tip() {
        return thanks_for_your_tip;
    }

    public void setThanks_for_your_tip(boolean thanks_for_your_tip) {
        this.thanks_for_your_tip = thanks_for_your_tip;
    }

    /**
     * Flag indicating whether you follows a look that has just received a new tip or not
     */
    public boolean isLook_you_follow() {
        return look_you_follow;
    }

    public void setLook_you_follow(boolean look_you_follow) {
        this.look_you_follow = look_you_follow;
    }

    /**
     * Flag indicating whether a tip you left you gets a reply or not
     */
    public boolean isReply_to_your_tip() {
        return reply_to_your_tip;
    }

    public void setReply_to_your_tip(boolean reply_to_your_tip) {
        this.reply_to_your_tip = reply_to_your_tip;
    }

    /**
     * Flag indicating whether someone like your look or not
     */
    public boolean isLike_your_look() {
        return like_your_look;
    }

    public void setLike_your_look(boolean like_your_look) {
        this.like_your_look = like_your_look;
    }

    /**
     * Flag indicating whether someone ask for the clothing your look or not
     */
    public boolean isAsk_garment_of_your_look() {
        return ask_garment_of_your_look;
    }

    public void setAsk_garment_of_your_look(boolean ask_garment_of_your_look) {
        this.ask_garment_of_your_look = ask_garment_of_your_look;
    }

    /**
     * Flag indicating whether you got a new follower or not
     */
    public boolean isNew_follower() {
        return new_follower;
    }

    public void setNew_follower(boolean new_follower) {
        this.new_follower = new_follower;
    }

    /**
     * Retrieve the setting of the specified notification type
     *
     * @param notificationType The notification type to get the setting value for
     * @return <b>{@code true}</b> if the notification type is enabled
     */
    public boolean getSettingValue(Notification.NotificationType notificationType) {
        boolean setting = false;

        switch (notificationType) {
            case THANKS:
                setting = thanks_for_your_tip;
                break;

            case COMMENT_TIP:
                setting = reply_to_your_tip;
                break;

            case LIKE:
                setting = like_your_look;
                break;

            case TIP:
                setting = look_you_follow;
                break;

            case ASK_LOOK_TOO:
                setting = ask_garment_of_your_look;
                break;

            case FOLLOWER:
                setting = new_follower;
                break;
        }

        return setting;
    }

    /**
     * Set the setting of the specified notification type
     *
     * @param notificationType The notification type to set the setting for
     * @param isEnabled        <b>{@code true}</b> if the notification type is enabled
     */
    public void setSettingValue(Notification.NotificationType notificationType, boolean isEnabled) {
        switch (notificationType) {
            case THANKS:
                thanks_for_your_tip = isEnabled;
                break;

            case COMMENT_TIP:
                reply_to_your_tip = isEnabled;
                break;

            case LIKE:
                like_your_look = isEnabled;
                break;

            case TIP:
                look_you_follow = isEnabled;
                break;

            case ASK_LOOK_TOO:
                ask_garment_of_your_look = isEnabled;
                break;

            case FOLLOWER:
                new_follower = isEnabled;
                break;
        }
    }
}
