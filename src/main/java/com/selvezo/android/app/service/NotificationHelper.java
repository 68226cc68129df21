/*
 * Builds and posts the upload notifications. All three use the upload's notification id, so
 * progress, done and error replace one another for the same look. Each one opens the app with
 * HomeActivity as the parent stack: progress and error open DraftActivity, and done opens the look
 * through LookActivity. Progress and error PendingIntents use request code 0 and done uses the
 * notification id, all with FLAG_UPDATE_CURRENT, so a newer matching intent updates the extras of
 * an earlier one instead of adding a second.
 */
package com.selvezo.android.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.DraftActivity;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.model.action.Action;

public class NotificationHelper {

    /**
     * Used for strings, resources and the notification manager; the service passes either itself
     * or its application context.
     */
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

	/**
	 * The message text comes from the string resource of the upload's status, which the service
	 * has already set to the failure kind, such as FAILED, BAD_IMAGE_FORMAT or IMAGE_TOO_SMALL.
	 */
	void showUploadError(LookToUpload uploadInfo) {
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        	.setSmallIcon(R.drawable.notification_icon)
        	.setContentTitle(context.getString(R.string.upload_error_title))
        	.setContentText(context.getString(uploadInfo.getUploadStatus().getResId()))
        	.setTicker(context.getString(R.string.upload_error_ticker))
        	.setAutoCancel( true );

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(new Intent(context,DraftActivity.class));
        PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT );

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(uploadInfo.getNotificationId(), mBuilder.build());
	}

	public void showUploadProgress(LookToUpload uploadInfo) {
    	// The progress bar is indeterminate, since the third argument is true, so no percentage is
    	// shown while the two requests run.
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        	.setProgress(100, 100, true)
        	.setSmallIcon(R.drawable.notification_icon)
        	.setTicker(context.getString(R.string.upload_progress_ticker))
        	.setContentTitle(context.getString(R.string.upload_progress_title))
        	.setContentText("")
        	.setOngoing(true)
        	.setSubText(context.getString(R.string.upload_progress_content));

    	TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    	stackBuilder.addParentStack(HomeActivity.class);
    	stackBuilder.addNextIntent(new Intent(context,DraftActivity.class));
    	PendingIntent resultPendingIntent =  stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT );
    	mBuilder.setContentIntent(resultPendingIntent);

    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	mNotificationManager.notify(uploadInfo.getNotificationId(), mBuilder.build());
	}

	/**
	 * The default done title and content are kept for a newly created look and replaced only when
	 * the server reports a merge.
	 */
	void showUploadDone(LookToUpload uploadInfo, Look2 look) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.upload_done_title))
                .setTicker(context.getString(R.string.upload_done_title))
                .setContentText(context.getString(R.string.upload_done_content))
                .setAutoCancel(true);

        Action mergeAction = look.getActions().getMerge();
        if(mergeAction!=null && mergeAction.isDone()) {
            String mergeText;
            // For example, 3 merged tips picks the plural string filled with 3, while 0 tips uses
            // the text saying the look was found in the database.
            int nbTipsInserted = look.getTop().getTips().size();
            if (nbTipsInserted > 0) {
                mergeText = context.getResources().getQuantityString(R.plurals.merged_tip_count, nbTipsInserted, nbTipsInserted);
            } else {
                mergeText = context.getString(R.string.description_look_found_database);
            }
            mBuilder.setContentTitle(mergeText).setTicker(mergeText);
        }

        Intent resultIntent = createLookIntent(context, look);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(uploadInfo.getNotificationId(), PendingIntent.FLAG_UPDATE_CURRENT );

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(uploadInfo.getNotificationId(), mBuilder.build());
    }

    /**
     * Public and static so other code can build the same look-opening intent without a helper
     * instance.
     */
    public static Intent createLookIntent(Context context, Look2 look) {
        return LookActivity.buildIntent(context, look);
    }
}
