package com.selvezo.android.app.util.banner;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.b.k;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.LookToUpload;
import com.selvezo.android.app.service.NotificationHelper;
import com.selvezo.android.app.util.DisplayUtils;

public class MergedBanner {
    private final Activity activity;

    public MergedBanner(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only MERGED uploads produce a banner; any other status shows nothing.
     */
    public void show(final LookToUpload upload) {
        b.a.a.a.a.a_2 configuration = new b.a.a.a.a.a_2.a_3()
                .a(-1)
                .b(R.anim.push_in_down)
                .c(R.anim.push_out_up)
                .a();

        if (upload.getUploadStatus() == LookToUpload.Status.MERGED) {

            View view = LayoutInflater.from(activity).inflate(R.layout.view_banner_merged, null);

            int tipCount = upload.getCreatedLook().getTop().getTips().size();
            // With no tips, the layout's default title and description stay in place.
            if (tipCount > 0) {
                ((TextView) view.findViewById(R.id.titleView)).setText(activity.getResources().getQuantityString(R.plurals.merged_tip_count, tipCount, tipCount));
                ((TextView) view.findViewById(R.id.descriptionView)).setText(
                        activity.getResources().getQuantityString(R.plurals.merged_tip_count_invite, tipCount, tipCount)
                );
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            // The variable name says 60dp, but the size is 70dp, converted to pixels for the
            // thumbnail.
            int s60dp = (int) DisplayUtils.dpToPx(70f, activity);
            k.a(imageView).c(s60dp, s60dp).k().b(upload.getThumbnailPath());

            // The duration is -1, the same value passed to the builder as .a(-1); the banner stays
            // until it is closed by click or by the close button.
            final b.a.a.a.a.b_2 banner = b.a.a.a.a.b_2.a(activity, view, -1, configuration);
            banner.c();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MergedBanner.this.openLookAndDismiss(upload, banner);
                }
            });
            view.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    banner.b();
                }
            });
        }
    }

    /**
     * The matching upload notification is cancelled too, so it doesn't linger once the look has
     * been opened from the banner.
     */
    private void openLookAndDismiss(LookToUpload upload, b.a.a.a.a.b_2 banner) {
        NotificationManager notificationManager =

                (NotificationManager)
                        activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(upload.getNotificationId());

        banner.b();
        activity.startActivity(NotificationHelper.createLookIntent(activity, upload.getCreatedLook()));
    }
}
