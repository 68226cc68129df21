package com.selvezo.android.app.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.transform.CircleTransform;

/**
 * Custom action bar title of a profile: the user's round picture and name. It carries the id
 * {@link #VIEW_ID}, so the pages of the profile can find it and fade it with the header.
 */
public class ActionBarTitleViewUser extends LinearLayout {

    public static final int VIEW_ID = R.id.actionBarTitleViewUser;

    private final ImageView pictureView;
    private final TextView nameView;

    public ActionBarTitleViewUser(Context context) {
        super(context);
        setId(VIEW_ID);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int pictureSize = getResources().getDimensionPixelSize(R.dimen.action_bar_title_picture_size);
        pictureView = new ImageView(context);
        LayoutParams pictureParams = new LayoutParams(pictureSize, pictureSize);
        pictureParams.rightMargin = pictureSize / 4;
        addView(pictureView, pictureParams);

        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextColor(getResources().getColor(R.color.white));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the user's name and picture; a null user leaves the title empty.
     */
    public void setUserInfo(User user) {
        if (user == null) {
            nameView.setText(null);
            pictureView.setImageDrawable(null);
            return;
        }
        nameView.setText(user.getName());
        Ion.with(pictureView)
                .placeholder(R.drawable.round_user_placeholder)
                .transform(new CircleTransform())
                .load(user.getImageUrl());
    }

    /**
     * @param opacity 0 (hidden) to 255 (fully shown)
     */
    public void setOpacity(int opacity) {
        setAlpha(Math.max(0, Math.min(255, opacity)) / 255f);
    }
}
