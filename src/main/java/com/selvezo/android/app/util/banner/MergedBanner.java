/*
 * Shows a Crouton banner at the top of the screen for an upload whose status is MERGED, with a
 * tip-count title, a thumbnail and two click targets. show builds and displays the banner. Tapping
 * the banner body calls openLookAndDismiss, which clears the upload's system notification, removes
 * the banner and opens the created look. The close button only removes the banner.
 */
package com.selvezo.android.app.util.banner;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.service.NotificationHelper;
import com.selvezo.android.app.util.DisplayUtils;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public class MergedBanner {
    /**
     * Used to inflate the layout, read plural resources, reach the notification service and start
     * the look screen.
     */
    private final Activity activity;

    public MergedBanner(Activity activity) {
        this.activity = activity;
    }

    public void show(final LookToUpload upload) {
        // Built on every call, even when the status check below returns without showing anything.
        Configuration configuration = new Configuration.Builder()
                .setDuration(-1)
                .setInAnimation(R.anim.push_in_down)
                .setOutAnimation(R.anim.push_out_up)
                .build();

        // Any other status returns at once, so no banner and no listeners are created for it.
        if (upload.getUploadStatus() == LookToUpload.Status.MERGED) {

            View view = LayoutInflater.from(activity).inflate(R.layout.view_banner_merged, null);

            int tipCount = upload.getCreatedLook().getTop().getTips().size();
            // With zero tips the title and description keep the text the layout defines. With,
            // say, 3 tips, both plural strings get 3 as the quantity and as the format argument.
            if (tipCount > 0) {
                ((TextView) view.findViewById(R.id.titleView)).setText(activity.getResources().getQuantityString(R.plurals.merged_tip_count, tipCount, tipCount));
                ((TextView) view.findViewById(R.id.descriptionView)).setText(
                        activity.getResources().getQuantityString(R.plurals.merged_tip_count_invite, tipCount, tipCount)
                );
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The thumbnail is 70dp, converted to pixels.
            int thumbnailSize = (int) DisplayUtils.dpToPx(70f, activity);
            // Ion loads the thumbnail asynchronously into a square of thumbnailSize by
            // thumbnailSize pixels and scales it to fit inside without cropping.
            Ion.with(imageView).resize(thumbnailSize, thumbnailSize).centerInside().load(upload.getThumbnailPath());

            // The duration is -1, the same value passed to the builder as setDuration(-1); the banner stays
            // until it is closed by click or by the close button.
            final Crouton banner = Crouton.make(activity, view, -1, configuration);
            banner.show();

            // Listeners are attached after show(). banner is final so both anonymous listeners can
            // capture it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MergedBanner.this.openLookAndDismiss(upload, banner);
                }
            });
            // Closing only removes the banner. Unlike a body tap, it leaves the upload's
            // notification in place and opens nothing.
            view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    banner.cancel();
                }
            });
        }
    }

    /**
     * Works in three steps: it cancels the system notification whose id the upload carries,
     * removes the banner, and then starts the intent that NotificationHelper builds from the
     * upload's created look.
     */
    private void openLookAndDismiss(LookToUpload upload, Crouton banner) {
        NotificationManager notificationManager =

                (NotificationManager)
                        activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(upload.getNotificationId());

        banner.cancel();
        activity.startActivity(NotificationHelper.createLookIntent(activity, upload.getCreatedLook()));
    }
}
