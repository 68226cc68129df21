/*
 * Shows a user row with the name, follower count, circular picture and a follow toggle; create
 * builds it from view_cell_user. bind takes the user from the UserInfoVM and wires item clicks to
 * onUserPictureClicked. For the logged-in user the toggle is INVISIBLE, which keeps its space; for
 * anyone else it is restored from the follow action. A user tap on the toggle writes the new state
 * into the user's follow action and then notifies the UserActionListener.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.UserInfoVM;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.CountFormatter;

/**
 * View holder for a user with its picture, followers count and follow button.
 */
public class UserViewHolder extends BaseViewHolder<UserInfoVM> {

    public interface UserActionListener {
        void onUserPictureClicked(User user, ImageView imageView);

        void onUserFollowChanged(boolean following, User user);
    }

    private final ImageView pictureView;
    private final TextView nameView;
    private final ToggleButton followToggle;
    private final TextView followersView;
    private final UserActionListener listener;

    /**
     * Views are looked up once by id in the inflated layout.
     */
    private UserViewHolder(View view, UserActionListener listener) {
        super(view);
        this.listener = listener;
        pictureView = (ImageView) view.findViewById(R.id.tagPicture);
        nameView = (TextView) view.findViewById(R.id.tagName);
        followToggle = (ToggleButton) view.findViewById(R.id.tagFollowButton);
        followersView = (TextView) view.findViewById(R.id.followersButton);
    }

    @Override
    public void bind(UserInfoVM item) {
        final User user = item.getValue();
        nameView.setText(user.getName());
        Action follow = user.getActions().getFollow();
        // The raw follower count picks the plural form, and the CountFormatter output fills in the
        // number.
        followersView.setText(followersView.getContext().getResources().getQuantityString(R.plurals.follower_count_flat,
                follow.getCount(), CountFormatter.format(follow.getCount())));
        Ion.with(pictureView)
                .placeholder(R.drawable.round_user_placeholder)
                .error(R.drawable.round_user_placeholder)
                .transform(new CircleTransform())
                .load(user.getImageUrl());
        // A new click listener is set on each bind and captures that bind's user.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserPictureClicked(user, pictureView);
            }
        });
        if (SessionManager.getInstance().isCurrentUser(user)) {
            followToggle.setVisibility(View.INVISIBLE);
        } else {
            followToggle.setVisibility(View.VISIBLE);
            // Remove previous listener to avoid onCheckedChanged() being called prematurely by setChecked()
            followToggle.setOnCheckedChangeListener(null);
            followToggle.setChecked(follow.isDone());
            // Each bind installs a new listener that holds the user being bound, so a recycled row
            // never reports an earlier user.
            followToggle.setOnCheckedChangeListener(new UserFollowListener(user));
        }
    }


    /**
     * Inflates with attachToRoot false, so the RecyclerView attaches the view itself.
     */
    public static UserViewHolder create(LayoutInflater inflater, ViewGroup parent, UserActionListener listener) {
        View view = inflater.inflate(R.layout.view_cell_user, parent, false);
        return new UserViewHolder(view, listener);
    }

    private class UserFollowListener implements CompoundButton.OnCheckedChangeListener {

        private final User user;

        public UserFollowListener(User user) {
            this.user = user;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                // Only done when a listener is set. The new state is stored on the user object
                // before the callback, so a later bind of the same object shows it. The follower
                // count is not changed here.
                user.getActions().getFollow().setDone(isChecked);
                listener.onUserFollowChanged(isChecked, user);
            }
        }
    }
}
