/*
 * Holds one notification entry as read from JSON, where Jackson skips unknown fields, and carries
 * it between Android components as a Parcelable. The trigger fields describe who caused the
 * notification and the target fields describe what it points at, a look, user or tag; makeLook and
 * makeTag build small Look2 and TagInfo2 models from the target fields alone. The nested
 * NotificationType enum maps numeric codes and push strings to types and turns a notification into
 * display text through string resources. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order.
 */
package com.selvezo.android.app.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.R;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.model.action.LookActions;
import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Parcelable {

    // Target type
    public final static String TARGET_TYPE_LOOK = "look";
    public final static String TARGET_TYPE_USER = "user";
    public final static String TARGET_TYPE_TAG = "tag";

    // Members
    private int notification_type;
    /**
     * Only the exact value "read" counts as read in isRead; null or any other value is treated as
     * unread.
     */
    private String read_status;

    private String trigger_type;
    protected String trigger_url;
    /**
     * Supplies the name that getNotificationString inserts into the text of the social
     * notification types.
     */
    private User trigger_info;

    private String target_type;
    private String target_url;
    private String date;

    private String trigger_picture_url;
    private String target_picture_url;

    /**
     * Not one of the JSON fields handled here; callers set it, and as a CharSequence it can carry
     * styled text through the parcel.
     */
    private CharSequence tempTitle;

    // Marketing
    private String link;
    /**
     * Returned unchanged as the display text when the notification is of the MARKETING type.
     */
    private String message;

    public String getTrigger_picture_url() {
        return trigger_picture_url;
    }

    public void setTrigger_picture_url(String trigger_picture_url) {
        this.trigger_picture_url = trigger_picture_url;
    }

    public String getTarget_picture_url() {
        return target_picture_url;
    }

    public void setTarget_picture_url(String target_picture_url) {
        this.target_picture_url = target_picture_url;
    }

    /**
     * Uses the literal on the left so that a null read_status gives false instead of throwing.
     */
    public boolean isRead() {
        return "read".equals(read_status);
    }

    public int getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(int notification_type) {
        this.notification_type = notification_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getTarget_type() {
        return target_type;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public User getTrigger_info() {
        return trigger_info;
    }

    public void setTrigger_info(User trigger_info) {
        this.trigger_info = trigger_info;
    }

    public String getTrigger_url() {
        return trigger_url;
    }

    public void setTrigger_url(String trigger_url) {
        this.trigger_url = trigger_url;
    }

    public String getTrigger_type() {
        return trigger_type;
    }

    public void setTrigger_type(String trigger_type) {
        this.trigger_type = trigger_type;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public void setTempTitle(CharSequence tempTitle) {
        this.tempTitle = tempTitle;
    }

    public CharSequence getTempTitle() {
        return tempTitle;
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

        // The order of these writes is the parcel format, and the Parcel constructor reads the
        // fields back in exactly this order; adding or moving a field means changing both places,
        // or every later field is read into the wrong member.
        dest.writeInt(this.notification_type);

        ParcelUtils.writeNullableString(dest, this.read_status);

        ParcelUtils.writeNullableString(dest, this.trigger_type);
        ParcelUtils.writeNullableString(dest, this.trigger_url);
        ParcelUtils.writeNullableParcelable(dest, this.trigger_info, flags);

        ParcelUtils.writeNullableString(dest, this.target_type);
        ParcelUtils.writeNullableString(dest, this.target_url);

        ParcelUtils.writeNullableString(dest, this.date);

        ParcelUtils.writeNullableString(dest, this.trigger_picture_url);
        ParcelUtils.writeNullableString(dest, this.target_picture_url);

        // Written through the CharSequence helper rather than as a String, so the same helper must
        // be used when reading it back.
        ParcelUtils.writeCharSequence(dest, this.tempTitle, flags);

        ParcelUtils.writeNullableString(dest, this.link);
        ParcelUtils.writeNullableString(dest, this.message);
    }

    /**
     * Android needs this static field, named CREATOR, to rebuild Notification objects and arrays
     * from a Parcel.
     */
    public static final Creator<Notification> CREATOR
        = new Creator<Notification>() {

        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step; trigger_info is rebuilt through User.CREATOR.
     */
    private Notification(Parcel in) {

        this.notification_type = in.readInt();

        this.read_status = ParcelUtils.readNullableString(in);

        this.trigger_type = ParcelUtils.readNullableString(in);
        this.trigger_url = ParcelUtils.readNullableString(in);
        this.trigger_info = ParcelUtils.readNullableParcelable(in, User.CREATOR);

        this.target_type = ParcelUtils.readNullableString(in);
        this.target_url = ParcelUtils.readNullableString(in);

        this.date = ParcelUtils.readNullableString(in);

        this.trigger_picture_url = ParcelUtils.readNullableString(in);
        this.target_picture_url = ParcelUtils.readNullableString(in);

        this.tempTitle = ParcelUtils.readCharSequence(in);

        this.link = ParcelUtils.readNullableString(in);
        this.message = ParcelUtils.readNullableString(in);
    }

    /**
     * Public no-argument constructor that Jackson uses to create instances before filling fields
     * through the setters.
     */
    public Notification() { }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * True only when notification_type equals the MARKETING code, 9.
     */
    public boolean isMarketing() {
        return notification_type == NotificationType.MARKETING.getCode();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean shouldOpenLook() {
        return Notification.TARGET_TYPE_LOOK.equals(this.target_type);
    }

    /**
     * Builds a minimal look holding only the target URL, a single image and an empty LookActions,
     * enough to open the look before its full data is loaded.
     */
    public Look2 makeLook() {
        Look2 look = new Look2();
        look.setUrl(this.target_url);

        Img images = new Img();
        ImgSource source = new ImgSource();
        source.setUrl(this.target_picture_url);
        // The size is fixed at 200 by 200 to match the 200w slot the source is stored in, not the
        // real image size.
        source.setWidth(200);
        source.setHeight(200);
        images.set200w(source);

        look.setImages(images);

        look.setActions(new LookActions());

        return look;
    }

    public TagInfo2 makeTag() {
        TagInfo2 tag = new TagInfo2();
        // The tag name is the last path segment of the target URL, so a URL ending in /tags/summer
        // gives the name summer.
        Uri tagUrl = Uri.parse(this.target_url);
        String name = tagUrl.getLastPathSegment();

        tag.setName(name);
        tag.setUrl(this.target_url);
        tag.setImageUrl(this.target_picture_url);
        return tag;
    }

    @JsonIgnoreProperties
    public enum NotificationType {
        /**
         * Each constant holds its numeric code, the resource for its display text, the push string
         * and the resource for its settings label.
         */
        THANKS(1, R.string.notification_thanks_tip, "thanks_for_your_tip",
            R.string.settings_notification_thanks_tip), // Thanks
        COMMENT_TIP(2, R.string.notification_commented_tip, "reply_to_your_tip",
            R.string.settings_notification_commented_tip), // Reply tip
        LIKE(3, R.string.notification_like_look, "like_your_look",
            R.string.settings_notification_like_look), // Like
        TIP(4, R.string.notification_tip, "look_you_follow",
            R.string.settings_notification_tip), // Look you follow
        ASK_LOOK_TOO(6, R.string.ask_look_too, "ask_garment_of_your_look",
            R.string.settings_ask_look_too), // Ask look too
        FOLLOWER(7, R.string.notification_follower, "new_follower",
            R.string.settings_notification_follower), // Follower
        /**
         * A resource id of -1 means there is no text resource, so getNotificationString returns
         * null for REPLY_FORUM.
         */
        REPLY_FORUM(8, -1, "reply_forum", -1), // Reply forum
        MARKETING(9, -1, "marketing", -1),
        /**
         * Code -1 means getActionType(-1) resolves to this constant.
         */
        COMPANY_NEWSLETTER(-1, -1, "company_newsletter", -1);

        private final int code;
        private final int resourceId;
        private final String gcmString;
        private final int resourceSettingId;

        NotificationType(int code, int resourceId, String gcmString, int resourceSettingId) {
            this.code = code;
            this.resourceId = resourceId;
            this.gcmString = gcmString;
            this.resourceSettingId = resourceSettingId;
        }

        /**
         * Returns the first constant whose code matches; for example 7 gives FOLLOWER, while an
         * unused code such as 5 throws IllegalArgumentException.
         */
        public static NotificationType getActionType(final int trigger_type) {
            for (NotificationType mType : values()) {
                if (mType.getCode() == trigger_type) {
                    return mType;
                }
            }

            throw new IllegalArgumentException("This trigger type code is unknown :: "
                + trigger_type);
        }

        /**
         * Compares each constant's push string with gcmType; a null or unknown value matches
         * nothing and throws IllegalArgumentException.
         */
        public static NotificationType getActionType(final String gcmType) {
            for (NotificationType mType : values()) {
                if (mType.getGcmString().equals(gcmType)) {
                    return mType;
                }
            }

            throw new IllegalArgumentException("This trigger type code is unknown :: " + gcmType);
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getResourceSettingId() {
            return resourceSettingId;
        }

        @Override
        public String toString() {

            // Looks up the display text through the application instance, so it needs that
            // instance to exist and a valid resourceId.
            return SelveZoApp.getInstance().getResources().getString(resourceId);
        }

        public int getCode() {
            return code;
        }

        public String getGcmString() {
            return gcmString;
        }

        /**
         * Returns the formatted text for the six social types, the raw message for MARKETING, and
         * null for any other type or an unknown code.
         */
        public static String getNotificationString(Context context, Notification notification) {
            try {
                NotificationType type = NotificationType.getActionType(notification.getNotification_type());
                String name = notification.getTrigger_info().getName();

                switch (type) {
                    case THANKS:
                    case COMMENT_TIP:
                    case LIKE:
                    case TIP:
                    case ASK_LOOK_TOO:
                    case FOLLOWER:
                        // The trigger user's name, escaped for the callers' HTML parsing, fills the
                        // format argument of the type's string resource.
                        return context.getString(type.getResourceId(), TextUtils.htmlEncode(name));

                    case MARKETING:
                        return notification.getMessage();

                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                // An unknown type code is logged rather than thrown, and the method then falls
                // through to return null.
                Analytics.logError("NOTIFICATION", "unknown notification type", e);
            }

            return null;
        }
    }
}
