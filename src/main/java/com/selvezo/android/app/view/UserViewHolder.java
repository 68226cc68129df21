/*
 * Binds a User into a profile header. The constructor looks up every child view once and may set a
 * bitmap right away from a lookup on pictureUrl. bind fills in text, stats and visibility, and
 * wires each control to the UserActionListener. Controls for the signed-in user (edit profile,
 * notification badge) and for other users (follow toggle) are swapped by asking SessionManager
 * whether the bound user is the current one. Because a recycled holder can be bound many times,
 * each branch sets every affected visibility explicitly.
 */
package com.selvezo.android.app.view;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.BitmapInfo;
import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.model.stat.Stat;
import com.selvezo.android.app.model.stat.UserStats;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.view.cell.BaseViewHolder;

public class UserViewHolder extends BaseViewHolder<User> {

    private final TextView usernameView;
    private final TextView ageView;
    private final TextView locationView;
    private final Button pointsButton;
    private final Button followersButton;
    private final Button followingButton;
    private final TextView descriptionView;
    private final TextView websiteView;
    private final ToggleButton followButton;
    private final Button editProfileButton;
    private final Button notificationButton;
    private final Button tipsButton;
    private final View myAccountContainer;
    private final ImageView pictureView;

    /**
     * Receives every click and follow change from the listeners created in bind; held for the life
     * of the holder.
     */
    private UserActionListener listener;

    public UserViewHolder(View v, UserActionListener listener, String pictureUrl) {
        super(v);
        this.listener = listener;
        this.pictureView = (ImageView)v.findViewById(R.id.user_picture);
        this.usernameView = (TextView) v.findViewById(R.id.usernameTextView);
        this.ageView = (TextView) v.findViewById(R.id.ageTextView);
        this.locationView = (TextView) v.findViewById(R.id.locationTextView);
        this.pointsButton = (Button) v.findViewById(R.id.pointsButton);
        this.followersButton = (Button) v.findViewById(R.id.followersButton);
        this.followingButton = (Button) v.findViewById(R.id.followingButton);
        this.descriptionView = (TextView) v.findViewById(R.id.descriptionTextView);
        this.websiteView = (TextView) v.findViewById(R.id.websiteTextView);
        this.notificationButton = (Button) v.findViewById(R.id.notification_count);
        this.editProfileButton = (Button) v.findViewById(R.id.edit_profile_button);
        this.followButton = (ToggleButton) v.findViewById(R.id.userFollowButton);
        this.tipsButton = (Button) v.findViewById(R.id.tipsButton);
        this.myAccountContainer = v.findViewById(R.id.container_my_account);

        // Show the already cached picture right away, if there is one
        BitmapInfo res = Ion.getDefault(pictureView.getContext()).getBitmapCache().get(pictureUrl);

        // On a null result the view stays empty, so bind's delayed runnable later takes the branch
        // that passes round_placeholder.
        if (res != null){
            pictureView.setImageBitmap(res.bitmap);
        }
    }

    @Override
    public void bind(final User user) {

        // The chain runs 1000 ms after bind, posted on pictureView, and uses the user captured by
        // this bind call.
        pictureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // round_placeholder is passed only when the view has no drawable yet, for example
                // when the constructor's lookup returned null. Otherwise the same chain runs
                // without it.
                if (pictureView.getDrawable() == null){
                    Ion.with(pictureView).placeholder(R.drawable.round_placeholder).transform(new CircleTransform()).fadeIn(false).load(user.getImageUrl());

                }
                else{

                    Ion.with(pictureView).transform(new CircleTransform()).fadeIn(false).load(user.getImageUrl());
                }

            }
        }, 1000);


        usernameView.setText(user.getName());

        // Matching by name: the current user sees edit profile and the notification badge, while
        // anyone else sees the follow toggle.
        if (SessionManager.getInstance().isCurrentUserName(user.getName())){
            editProfileButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            notificationButton.setVisibility(View.VISIBLE);
        } else{
            editProfileButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            notificationButton.setVisibility(View.GONE);
            // Clearing the old listener first means the setChecked below does not call
            // onFollowChanged, and neither does state left from a previous user. Only a tap after
            // binding reaches the listener.
            followButton.setOnCheckedChangeListener(null);
            followButton.setChecked(false);
            followButton.setEnabled(false);

            // The listener is reattached only when both the actions object and its follow action
            // exist. Otherwise the toggle stays unchecked, disabled and without a listener.
            if (user.getActions() != null){
                Action follow = user.getActions().getFollow();

                if (follow != null){
                    followButton.setEnabled(true);
                    followButton.setChecked(follow.isDone());

                    followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            listener.onFollowChanged(user, isChecked);
                        }
                    });
                }
            }
        }

        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditProfileClick(v);
            }
        });

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNotificationClick(v);
            }
        });

        updateNotificationBadge();

        // An age of 0 or less hides the view. For example, age 25 shows "25" followed directly by
        // the years_old string, with no separator added here.
        if (user.getAge() > 0){
            ageView.setText(user.getAge() + ageView.getResources().getString(R.string.years_old));
            ageView.setVisibility(View.VISIBLE);
        } else{
            ageView.setVisibility(View.GONE);
        }

        locationView.setText(user.getCountry());
        locationView.setVisibility(View.VISIBLE);

        UserStats stats = user.getStats();

        // With null stats, or a null individual stat, the matching button's text and listener are
        // cleared.
        tipsButton.setText("");
        tipsButton.setOnClickListener(null);
        pointsButton.setText("");
        pointsButton.setOnClickListener(null);
        followersButton.setText("");
        followersButton.setOnClickListener(null);
        followingButton.setText("");
        followingButton.setOnClickListener(null);
        if (stats != null){
            Stat tips = stats.getTips();

            if (tips != null){
                // The raw count selects the plural form, CountFormatter's output fills the format
                // argument, and Html.fromHtml renders any markup in the resource.
                tipsButton.setText(Html.fromHtml(
                        tipsButton.getResources().getQuantityString(R.plurals.tips_count, tips.getCount(),
                                CountFormatter.format(tips.getCount()))));

                tipsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTipsClick(user, v);
                    }
                });
            }

            Stat points = stats.getPoints();

            if (points != null){
                pointsButton.setText(Html.fromHtml(pointsButton.getContext().getResources().getQuantityString(R.plurals.point_count, points.getCount(),
                        CountFormatter.format(points.getCount()))));


                pointsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPointsClick(user, v);
                    }
                });
            }

            if (stats.getFollowers() != null){
                followersButton.setText(Html.fromHtml(followersButton.getContext().getResources().getQuantityString(R.plurals.follower_count,
                        stats.getFollowers().getCount(), CountFormatter.format(stats.getFollowers().getCount()))));

                followersButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollowersClick(user, v);
                    }
                });
            }

            if (stats.getFollowing() != null){
                // Following uses getTotalCount rather than getCount, both for the plural choice
                // and for the displayed number.
                followingButton.setText(Html.fromHtml(followingButton.getResources().getQuantityString(R.plurals.following_count,
                        stats.getFollowing().getTotalCount(),CountFormatter.format(stats.getFollowing().getTotalCount()))));


                followingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFollowingClick(user, v);
                    }
                });
            }
        }


        if (user.getDescription() != null && user.getDescription().length() > 0){
            descriptionView.setText(user.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else{
            descriptionView.setVisibility(View.GONE);
        }

        // A null or empty website hides its view and anchors the follow button and the my-account
        // container below the location instead. addRule with BELOW replaces the earlier BELOW
        // anchor, so switching between the cases on rebind works.
        if (user.getWebsite() != null && user.getWebsite().length() > 0){
            websiteView.setText(user.getWebsite());
            websiteView.setVisibility(View.VISIBLE);

            ((RelativeLayout.LayoutParams)followButton.getLayoutParams()).addRule(RelativeLayout.BELOW, websiteView.getId());
            ((RelativeLayout.LayoutParams)myAccountContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, websiteView.getId());

        } else{
            websiteView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)followButton.getLayoutParams()).addRule(RelativeLayout.BELOW, locationView.getId());
            ((RelativeLayout.LayoutParams)myAccountContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, locationView.getId());

        }


        // Sets the same three visibilities again from isCurrentUser(user). Because it runs later,
        // this check decides what is finally shown.
        if (SessionManager.getInstance().isCurrentUser(user)){
            editProfileButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
            notificationButton.setVisibility(View.VISIBLE);
        } else{
            editProfileButton.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            notificationButton.setVisibility(View.GONE);
        }

        updateNotificationBadge();

    }

    /**
     * Shows the account's unread count. Any count above zero switches to the pink icon and pink
     * text; zero or less uses the grey pair.
     */
    private void updateNotificationBadge(){
        // bind calls this even when the button is hidden for another user's profile; until the
        // session's account has been fetched (right after sign-in) the count is 0.
        com.selvezo.android.app.model.Account account = SessionManager.getInstance().getAccount();
        int unreadNotificationCount = account != null ? account.getUnreadNotificationCount() : 0;
        notificationButton.setText(CountFormatter.format(unreadNotificationCount));

        int iconResId = R.drawable.ic_notification_grey;
        int colorResId = R.color.grey_bell_notif;

        if (unreadNotificationCount > 0){
            iconResId = R.drawable.ic_notification_pink;
            colorResId = R.color.pink;
        }

        notificationButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0,0);
        notificationButton.setTextColor(notificationButton.getResources().getColor(colorResId));
    }

    /**
     * User-specific callbacks receive the User captured when bind created the listener, plus the
     * clicked view.
     */
    public interface UserActionListener{

        void onFollowersClick(final User user, View view);

        void onFollowingClick(final User user, View view);

        void onFollowChanged(final User user, boolean isChecked);

        void onEditProfileClick(View view);

        void onTipsClick(final User user, View view);

        void onPointsClick(final User user, View view);

        void onNotificationClick(View view);

    }

}
