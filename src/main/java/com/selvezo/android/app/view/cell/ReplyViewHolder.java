/*
 * Binds one reply to views found in the given parent: the poster's circular picture, a
 * name-and-date line and an optional comment. Taps on the picture or the name report the reply and
 * the picture view through the TipListener's onTipImageClicked. The reply is kept in a field, so a
 * tap always reports the reply from the latest bind.
 */
package com.selvezo.android.app.view.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Reply2;
import com.selvezo.android.app.listener.TipListener;
import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.transform.CircleTransform;

/**
 * View holder for a reply.
 */
public class ReplyViewHolder extends LookBaseViewHolder<Reply2> {

    private final Context context;
    private final TipListener listener;
    private final ViewGroup parent;
    private Reply2 reply;

    // Views
    private ImageView pictureView;
    private TextView usernameView;
    private TextView commentView;

    /**
     * The context is kept for formatting the name-and-date line. parent must be assigned before
     * findViews runs, because findViews looks the views up inside it.
     */
    public ReplyViewHolder(Context context, ViewGroup parent, TipListener listener) {
        super(parent);
        this.parent = parent;
        this.context = context;
        this.listener = listener;
        findViews();
    }

    @Override
    public void bind(Reply2 item) {
        this.reply = item;
        bindReply();
    }

    private void bindReply() {
        // Ion loads the poster's image into the picture view with a round placeholder and a circle
        // crop.
        Ion.with(pictureView)
                .placeholder(R.drawable.round_placeholder)
                .transform(new CircleTransform())
                .load(reply.getPoster().getImageUrl());
        // The name-and-date text comes from the shared formatter in TipViewHolder.
        usernameView.setText(TipViewHolder.formatUsernameDate(context, reply.getPoster().getName(), reply.getCreationDate()));
        if (reply.getComment() != null) {
            commentView.setText(reply.getComment());
            commentView.setVisibility(View.VISIBLE);
        } else {
            // Hidden here; the branch above makes it VISIBLE again when a reused holder
            // is bound to a reply with a comment.
            commentView.setVisibility(View.GONE);
        }

        // A new listener is set on both views at each bind. It reads the reply field when the tap
        // happens, not when the listener is created.
        ReplyClickListener replyClickListener = new ReplyClickListener();
        usernameView.setOnClickListener(replyClickListener);
        pictureView.setOnClickListener(replyClickListener);
    }


    private void findViews() {
        pictureView = (ImageView) parent.findViewById(R.id.tipUserPicture);
        usernameView = (TextView) parent.findViewById(R.id.tipUsername);
        commentView = (TextView) parent.findViewById(R.id.tipComment);
    }

    private class ReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            listener.onTipImageClicked(reply, pictureView);
        }
    }
}
