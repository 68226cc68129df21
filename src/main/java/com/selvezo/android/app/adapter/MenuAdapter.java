/*
 * Feeds a menu list whose rows are a user header, primary and secondary items, and separators,
 * each with its own layout. getItemViewType returns the type's ordinal, so a recycled view always
 * comes from a row of the same type, which makes each builder's tag cast valid. setUser and
 * setSelectedPosition store state shared by every row and call notifyDataSetChanged to rebind. The
 * header then shows the user's picture, name, unread count, points and followers, and the selected
 * row is drawn in pink.
 */
package com.selvezo.android.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.Account;
import com.selvezo.android.app.model.DrawerMenuItem;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.CountFormatter;
import com.selvezo.android.app.view.AutoScaleTextView;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<DrawerMenuItem> {

    /**
     * Receives clicks on the header's notifications badge. It may be null, in which case no
     * listener is attached.
     */
    private final View.OnClickListener userClickListener;
    private final LayoutInflater inflater;
    /**
     * Both fields stay null until setUser is called. user must be set before the header row is
     * drawn, while a null account only skips the badge.
     */
    private Account account;
    private User user;
    /**
     * Starts at 0, so the first row counts as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public MenuAdapter(Context context, ArrayList<DrawerMenuItem> actions, View.OnClickListener userClickListener) {
        super(context, 0, actions);
        this.userClickListener = userClickListener;
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuItem item = getItem(position);
        View result = null;
        switch (item.getType()) {
            case USER:
                result = getUserView(position, parent, convertView);
                break;
            // Primary and secondary sections share one builder, which picks the layout from the
            // item itself.
            case SECTION_PRIMARY:
                result = getItemView(item, position, parent, convertView);
                break;
            case SECTION_SECONDARY:
                result = getItemView(item, position, parent, convertView);
                break;
            case SEPARATOR:
                result = getSeparatorView(parent, convertView);
                break;
        }

        return result;

    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose item is not clickable cannot be selected or clicked in the list.
        return getItem(position).isClickable();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per Type constant keeps the ordinals returned by getItemViewType between 0
        // and this count minus one, as the list requires.
        return DrawerMenuItem.Type.values().length;
    }

    private View getSeparatorView(ViewGroup parent, View convertView) {
        View result;
        if (convertView == null) {
            result = inflater.inflate(R.layout.view_menu_separator, parent, false);
        } else {
            result = convertView;
        }
        return result;
    }

    private View getItemView(DrawerMenuItem item, int position, ViewGroup parent, View convertView) {
        View result;
        ItemViewHolder holder;

        if (convertView == null) {
            // The layout is chosen only at inflation; a recycled row keeps its layout. This holds
            // because primary and secondary items have different view types and so never swap
            // rows.
            result = inflater.inflate(item.isTypePrimary() ? R.layout.view_menu_item_primary : R.layout.view_menu_item_secondary, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) result.findViewById(R.id.row_title);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ItemViewHolder) result.getTag();
        }

        holder.titleView.setText(item.getTitleResId());
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);

        Resources resources = getContext().getResources();
        int pinkColor = resources.getColor(R.color.pink);
        if (position == selectedPosition) {
            // mutate gives this drawable its own state, so the pink tint does not spread to other
            // rows that show the same icon resource.
            holder.titleView.getCompoundDrawables()[0].mutate().setColorFilter(new PorterDuffColorFilter(pinkColor, PorterDuff.Mode.SRC_ATOP));
            holder.titleView.setTextColor(pinkColor);
        } else {
            holder.titleView.setTextColor(item.isTypePrimary() ? resources.getColor(R.color.black) : resources.getColor(R.color.menu_grey_txt_color));
        }

        holder.titleView.setTextColor(position == selectedPosition ? pinkColor :
                item.isTypePrimary() ? resources.getColor(R.color.black) : resources.getColor(R.color.menu_grey_txt_color));

        return result;
    }

    private View getUserView(int position, ViewGroup parent, View convertView) {
        View result;
        UserViewHolder holder;

        if (convertView == null) {
            holder = new UserViewHolder();
            result = inflater.inflate(R.layout.view_menu_user, parent, false);
            holder.picture = (ImageView) result.findViewById(R.id.user_picture);
            holder.username = (TextView) result.findViewById(R.id.username);
            holder.notificationsView = (AutoScaleTextView) result.findViewById(R.id.nb_notifications);
            holder.pointsView = (TextView) result.findViewById(R.id.nb_points);
            holder.followersView = (TextView) result.findViewById(R.id.nb_followers);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (UserViewHolder) result.getTag();
        }

        // A new wrapper listener is attached on every bind; it passes the clicked view straight to
        // the stored listener.
        if (userClickListener != null) {
            holder.notificationsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userClickListener.onClick(v);
                }
            });
        }

        holder.username.setText(user.getName());
        Resources resources = getContext().getResources();
        // The header also takes the selection colour when it sits at the selected position, which
        // is the case at the default of 0.
        holder.username.setTextColor(position == selectedPosition ? resources.getColor(R.color.pink) : resources.getColor(R.color.black));
        Ion
                .with(holder.picture)
                .transform(new CircleTransform())
                .load(user.getImageUrl());

        if (account != null) {
            // The badge uses the highlighted background only when the unread count is above zero.
            // For example, 3 shows "3" on the highlighted drawable, and 0 shows "0" on the plain
            // one.
            holder.notificationsView.setBackgroundResource(account.getUnreadNotificationCount() > 0 ?
                    R.drawable.menu_notification_background :
                    R.drawable.menu_notification_background_none);
            holder.notificationsView.setText("" + account.getUnreadNotificationCount());
        }

        // Points fall back to 0 when the user has no stats. When stats exist, their points object
        // is read without a null check.
        int totalPoints = user.getStats() != null ? user.getStats().getPoints().getCount() : 0;
        holder.pointsView.setText(getContext().getString(R.string.menu_points, CountFormatter.format(totalPoints)));

        // The follower text is updated only when actions exist; without them, a recycled header
        // keeps the text it already had.
        if (user.getActions() != null) {
            Action followAction = user.getActions().getFollow();
            holder.followersView.setText(getContext().getString(R.string.menu_followers, CountFormatter.format(followAction.getCount())));
        }

        // Requests a new layout pass for the badge after its text and background change, so it is
        // measured again.
        holder.notificationsView.requestLayout();

        return result;
    }

    /**
     * Callers must call this before the header row is first shown; it triggers a rebind of every
     * visible row.
     */
    public void setUser(User user, Account account) {
        this.user = user;
        this.account = account;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, so the previous selection loses its pink highlight and the new one gains
     * it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Holds the header row's child views, which are found once at inflation and kept in the row's
     * tag for reuse.
     */
    private static class UserViewHolder {
        ImageView picture;
        TextView username;
        AutoScaleTextView notificationsView;
        TextView pointsView;
        TextView followersView;
    }

    private static class ItemViewHolder {
        TextView titleView;
    }
}
