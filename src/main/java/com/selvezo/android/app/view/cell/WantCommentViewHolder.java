/*
 * Row for one want: the user behind it, their round picture, an optional comment and a follow
 * toggle. The constructor wires the row tap and the follow toggle to a UserActionListener, which
 * reads the user field when an event happens. bind fills the row and sets the toggle under a
 * suppress flag, so restoring state sends no follow change.
 */
package com.selvezo.android.app.view.cell;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.WantVM;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.Want;

/**
 * A ViewHolder for a {@link com.selvezo.android.app.model.Want}.
 */
public class WantCommentViewHolder extends BaseViewHolder<WantVM> {

    private final ImageView pictureView;
    private final TextView nameView;
    private final ToggleButton followToggle;
    private final TextView commentText;

    private User user;
    /**
     * True only while bind runs, and any checked change in that window is ignored.
     */
    private boolean suppressCheckEvents;


    public WantCommentViewHolder(ViewGroup vg, final UserViewHolder.UserActionListener listener) {
        super(LayoutInflater.from(vg.getContext()).inflate(R.layout.cell_want_comment, vg, false));

        // The handler passes the user stored by the most recent bind, and the listener itself must
        // be non-null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserPictureClicked(user, pictureView);
            }
        });
        pictureView = (ImageView) itemView.findViewById(R.id.tagPicture);
        nameView = (TextView) itemView.findViewById(R.id.tagName);
        followToggle = (ToggleButton) itemView.findViewById(R.id.tagFollowButton);
        TextView followersButton = (TextView) itemView.findViewById(R.id.followersButton);
        commentText = (TextView) itemView.findViewById(R.id.commentTextView);

        followToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCheckEvents) {
                    listener.onUserFollowChanged(isChecked, user);
                }
            }
        });
    }

    @Override
    public void bind(final WantVM viewModel) {
        // Setting the flag first makes the setChecked call below silent without detaching the
        // listener.
        suppressCheckEvents = true;

        final Want want = viewModel.getValue();
        // The want and its user must be non-null, since both are dereferenced directly.
        user = want.getUser();
        nameView.setText(user.getName());
        final String comment = want.getComment();
        // setText still runs for a hidden, empty comment, so a recycled row never keeps the
        // previous text.
        commentText.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
        commentText.setText(comment);
        final Builders.IV.F<?> builder = Ion
                .with(pictureView)
                .placeholder(R.drawable.round_user_placeholder)
                .transform(new CircleTransform())
                .error(R.drawable.round_user_placeholder);
        builder.load(user.getImageUrl());

        // Bind follow toggle.
        if (SessionManager.getInstance().isCurrentUser(user)) {
            // The signed-in user gets no follow toggle for themselves. INVISIBLE keeps the
            // toggle's space, and its checked state is left unchanged.
            followToggle.setVisibility(View.INVISIBLE);
        } else {
            followToggle.setVisibility(View.VISIBLE);
            followToggle.setChecked(user.getActions().getFollow().isDone());
        }

        suppressCheckEvents = false;
    }
}
