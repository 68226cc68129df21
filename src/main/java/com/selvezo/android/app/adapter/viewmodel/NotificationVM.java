/*
 * Wraps a Notification as a list item whose type depends on whether the notification is marketing.
 * At construction it stores a styled title on the notification: the notification text parsed as
 * HTML, then a clock icon and the formatted date. buildPlainTitle gives the same text without the
 * icon and date. Only the public constructor builds the title; rebuilding the model from a Parcel
 * does not.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Notification;
import com.selvezo.android.app.util.DateTimeUtils;

public class NotificationVM extends BaseViewModel<Notification> {

    public NotificationVM(Notification value, Context context) {
        super(value, value.isMarketing() ? ViewType.CELL_NOTIFICATION_MARKETING : ViewType.CELL_NOTIFICATION);
        value.setTempTitle(buildTitle(context, value));
    }

    private static SpannableStringBuilder buildTitle(Context context, Notification notification) {

        final Spanned plainTitle = Html.fromHtml(Notification.NotificationType.getNotificationString(context, notification));
        SpannableStringBuilder title = new SpannableStringBuilder(plainTitle);
        appendDate(context, notification, plainTitle, title);
        return title;
    }



    /**
     * Appends a space, a placeholder character and a no-break space, swaps the placeholder for the
     * clock image, then appends the date styled by R.style.date. For a title of length 10, the
     * three added characters sit at 10 to 12 and the image covers 11 to 12. An 8-character date
     * then spans 13 to 21.
     */
    private static void appendDate(Context context, Notification notification, Spanned plainTitle, SpannableStringBuilder title) {
        Drawable d= context.getResources().getDrawable(R.drawable.clock);

        int w = d.getIntrinsicWidth();
        // Uses the drawable's intrinsic size, placed from minus its height up to zero.
        d.setBounds(0, -d.getIntrinsicHeight(), w, 0);
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        title.append(" c\u00a0");
        title.setSpan(span, plainTitle.length() + 1, plainTitle.length() + 2, 0);
        String date = new DateTimeUtils(context).formatDateSlashes(DateTimeUtils.parseIsoDateOrNow(notification.getDate()));
        title.append(date);

        TextAppearanceSpan ts = new TextAppearanceSpan(context, R.style.date);
        title.setSpan(ts, plainTitle.length()+3, plainTitle.length()+3+date.length(), 0);

    }

    public static SpannableStringBuilder buildPlainTitle(Context context, Notification notification) {

        final Spanned plainTitle = Html.fromHtml(Notification.NotificationType.getNotificationString(context, notification));
        return new SpannableStringBuilder(plainTitle);
    }

    @Override
    public Creator<Notification> valueCreator() {
        return Notification.CREATOR;
    }

    private NotificationVM(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<NotificationVM> CREATOR = new NotificationCreator();

    public static class NotificationCreator implements Parcelable.Creator<NotificationVM> {
        @Override
        public NotificationVM createFromParcel(Parcel parcel){
            return new NotificationVM(parcel);
        }
        @Override
        public NotificationVM[] newArray(int size){
            return new NotificationVM[size];
        }
    }
}
