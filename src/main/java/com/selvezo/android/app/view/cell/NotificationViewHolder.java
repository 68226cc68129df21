/*
 * Shows a notification as a card with a text line, a circular tag picture and an optional target
 * picture, colored by read state. The constructor resolves the four colors once. bind rewires the
 * card and tag clicks to the current notification, starts the picture chains and applies the read
 * colors last. The text view is left writable for subclasses that change it after bind.
 */
package com.selvezo.android.app.view.cell;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.NotificationVM;
import com.selvezo.android.app.model.Notification;
import com.selvezo.android.app.transform.CircleTransform;

public class NotificationViewHolder extends BaseViewHolder<NotificationVM> {

    /**
     * Resolved once in loadColors from the holder's context, so bind does not read resources.
     */
    private int readBackgroundColor;
    private int readTextColor;
    private int unreadBackgroundColor;
    private int unreadTextColor;

    private void loadColors(Context context) {
        Resources res = context.getResources();
        readBackgroundColor = res.getColor(R.color.grey_notif_read);
        readTextColor = res.getColor(R.color.grey_notif_read_text);
        unreadBackgroundColor = res.getColor(R.color.white);
        unreadTextColor = res.getColor(R.color.black);
    }

    /**
     * Both branches set the background and the text color, so a recycled card never keeps the
     * colors of the other state.
     */
    private void bindReadState(Notification notification) {
        if (notification.isRead()) {
            cardView.setCardBackgroundColor(readBackgroundColor);
            this.notificationTextView.setTextColor(readTextColor);
        } else {
            cardView.setCardBackgroundColor(unreadBackgroundColor);
            this.notificationTextView.setTextColor(unreadTextColor);
        }
    }

    public interface NotificationActionListener {

        void onTagClick(Notification notification, ImageView tagView);

        void onNotificationClick(Notification notification, ImageView targetView);
    }

    private final ImageView tagPicture;
    /**
     * Not private, so package code such as NotificationMarketingViewHolder can rewrite it after
     * calling bind.
     */
    final TextView notificationTextView;
    private final ImageView targetPicture;
    private final CardView cardView;
    private final NotificationActionListener mListener;

    public NotificationViewHolder(View itemView, NotificationActionListener listener) {
        super(itemView);

        this.tagPicture = (ImageView) itemView.findViewById(R.id.tagPicture);
        this.notificationTextView = (TextView) itemView.findViewById(R.id.notificationTextView);
        this.targetPicture = (ImageView) itemView.findViewById(R.id.notificationTargetPicture);
        // The inflated root itself must be a CardView, or this cast throws.
        this.cardView = (CardView) itemView;
        this.mListener = listener;

        loadColors(itemView.getContext());
    }

    @Override
    public void bind(NotificationVM data) {
        final Notification notification = data.getValue();
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the target picture when it is visible and the tag picture otherwise, so
                // the listener always receives an image that is on screen.
                mListener.onNotificationClick(notification, targetPicture.getVisibility() == View.VISIBLE ? targetPicture : tagPicture);
            }
        });

        this.tagPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTagClick(notification, tagPicture);
            }
        });

        this.notificationTextView.setText(notification.getTempTitle());

        Ion
                .with(tagPicture)
                .placeholder(R.drawable.round_placeholder)
                .transform(new CircleTransform()).load(notification.getTrigger_info().getImageUrl());

        // Without a target picture URL the view is hidden, which also makes card clicks hand over
        // the tag picture.
        if (notification.getTarget_picture_url() != null) {
            Ion
                    .with(targetPicture)
                    .placeholder(R.drawable.placeholder_bkp)
                    .load(notification.getTarget_picture_url());

            this.targetPicture.setVisibility(View.VISIBLE);
        } else {
            this.targetPicture.setVisibility(View.GONE);
        }

        bindReadState(notification);
    }
}
