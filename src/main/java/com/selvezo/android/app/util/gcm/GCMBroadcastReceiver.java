/*
 * Receives GCM push broadcasts and, for ordinary messages while the session holds an access token,
 * shows an Android notification built from the push extras. onReceive stores the context in a
 * field, and handleIntent and the image callback then read that field. handleIntent copies the
 * extras into a GCMNotification, picks the activity to open from its type, adds Batch data and a
 * push marker to that intent, and asks Ion for the picture. The Ion callback builds and posts the
 * notification using the stored sound and LED preferences.
 */
package com.selvezo.android.app.util.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.batch.android.Batch;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.adapter.viewmodel.NotificationVM;
import com.selvezo.android.app.model.NormalUser;
import com.selvezo.android.app.model.Notification;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.log.Analytics;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager;
    /**
     * Assigned at the start of onReceive and read later by handleIntent and by the Ion callback,
     * so it must be set before either of them runs.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        this.context = context;
        // Get the type of GCM message
        String messageType = gcm.getMessageType(intent);
        // Only send_error and deleted_messages are dropped by type; any other type passes,
        // including a null type. Without an access token in SessionManager, every push is ignored.
        if (!"send_error".equals(messageType) && !"deleted_messages".equals(messageType) && SessionManager.getInstance().getAccessToken() != null) {
            // Post notification of received message.
            handleIntent(intent);
        }
        // Set for every broadcast, whether the message was handled or not.
        setResultCode(Activity.RESULT_OK);
    }

    private void handleIntent(Intent intent) {
        // Any exception from parsing, building the intent or starting the load is logged to
        // Analytics and swallowed, so one bad push does not escape the receiver.
        try {

            GCMNotification notification = new GCMNotification();
            notification.populateFrom(intent);
            // The same text later serves as the content text, the big text and the ticker, and its
            // hash becomes the notification id.
            SpannableStringBuilder title = NotificationVM.buildPlainTitle(context, notification);

            int type = notification.getNotification_type();
            Intent target;
            // FOLLOWER, LIKE, ASK_LOOK_TOO and THANKS open the user screen with the trigger URL as
            // data. TIP opens the look built by makeLook with the target URL. Every other type,
            // MARKETING included, opens HomeActivity with the target URL.
            if (type == Notification.NotificationType.FOLLOWER.getCode() ||
                    type == Notification.NotificationType.LIKE.getCode() ||
                    type == Notification.NotificationType.ASK_LOOK_TOO.getCode() ||
                    type == Notification.NotificationType.THANKS.getCode()
                    ) {
                target = UserActivity.createIntent(context, notification.getTrigger_info());
                target.setData(Uri.parse(notification.getTrigger_url()));
            } else if (type == Notification.NotificationType.TIP.getCode()) {
                target = LookActivity.newIntent(context, notification.makeLook());
                target.setData(Uri.parse(notification.getTarget_url()));
            } else {
                target = new Intent(context, HomeActivity.class);
                target.setData(Uri.parse(notification.getTarget_url()));
            }
            // The activity is launched from outside any activity task, so it needs a new task.
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The target picture is preferred and the trigger picture is the fallback; both can be
            // missing.
            String picture = notification.getTarget_picture_url();
            if (picture == null) {
                picture = notification.getTrigger_picture_url();
            }
            Batch.Push.appendBatchData(intent, target);
            // Lets the opened activity tell that a push notification started it.
            target.putExtra("StartedByPushNotification", true);
            loadPictureAndNotify(title, target, picture);
            // Runs as soon as the load has been requested, before the callback has posted
            // anything.
            Batch.Push.onNotificationDisplayed(context, intent);
        } catch (Exception e) {
            Analytics.logError("GCM_BROADCAST_RECEIVER", "error while processing notification", e);
        }
    }

    /**
     * The callback builds the notification whether or not the load succeeded; on failure the
     * bitmap is null and the notification simply has no large icon.
     */
    private void loadPictureAndNotify(final SpannableStringBuilder contentText, final Intent intent, final String picture) {
        Ion.with(context).load(picture).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon).setContentTitle("StyleFinder")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setContentText(contentText).setAutoCancel(true).setTicker(contentText);

                if (AppPreferences.getInstance().isNotificationSoundEnabled()) {
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }

                if (AppPreferences.getInstance().isNotificationLedEnabled()) {
                    // Arguments are an ARGB colour, 500 ms on and 3000 ms off. Defaults are
                    // cleared so that no system default replaces these custom lights.
                    builder.setLights(0xffed145b, 500, 3000);
                    builder.setDefaults(0);
                }
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                }
                builder.setContentIntent(pendingIntent);
                android.app.Notification notification = builder.build();
                // FLAG_SHOW_LIGHTS is added whatever the LED preference is.
                notification.flags = notification.flags | android.app.Notification.FLAG_SHOW_LIGHTS;
                // The id comes from the text's hash, so a push whose text is identical replaces
                // the visible notification, while any different text adds a new one.
                notificationManager.notify(contentText.hashCode(), notification);
            }
        });
    }

    /**
     * Copies the string extras of a push intent into the Notification model fields that
     * handleIntent and NotificationVM read.
     */
    private class GCMNotification extends com.selvezo.android.app.model.Notification {
        public void populateFrom(Intent intent) {
            NotificationType type = NotificationType.getActionType(intent.getStringExtra("action_type"));
            setNotification_type(type.getCode());
            setTrigger_type(intent.getStringExtra("trigger_type"));
            String triggerName = intent.getStringExtra("trigger_name");
            NormalUser user = new NormalUser();
            user.setName(triggerName);
            // Appending an empty string turns a missing extra into the literal text null, so the
            // trigger URL is never null. The next line then reads the inherited trigger_url field
            // that this setter filled.
            setTrigger_url(intent.getStringExtra("trigger_url") + "");
            user.setUrl(trigger_url);
            setTrigger_info(user);
            setDate(intent.getStringExtra("date"));
            setTarget_picture_url(intent.getStringExtra("target_picture_url"));
            setTrigger_picture_url(intent.getStringExtra("trigger_picture_url"));

            // MARKETING pushes take their target from link and add a message; every other type
            // takes its target from look_url and sets no message.
            if (type == NotificationType.MARKETING) {
                setTarget_url(intent.getStringExtra("link"));
                setMessage(intent.getStringExtra("message"));
            } else {
                setTarget_url(intent.getStringExtra("look_url"));
            }
        }
    }
}
