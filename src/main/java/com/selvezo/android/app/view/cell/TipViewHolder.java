/*
 * Shows one tip in a list: the poster's round picture, the name with a relative date, the comment,
 * and like and reply controls. When the tip has a link, it also shows a buy row with a wish toggle
 * and count. The constructor inflates the cell, finds the views, reads whether the signed-in user
 * is a brand and builds the ItemView for the buy row. bind stores the tip and rebuilds every view
 * and listener from it, and click handlers read the tip field when tapped.
 */
package com.selvezo.android.app.view.cell;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.listener.TipListener;
import com.selvezo.android.app.model.Link;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.DateTimeUtils;
import com.selvezo.android.app.util.DisplayUtils;

/**
 * A ViewHolder for a {@link Tip2}.
 */
public class TipViewHolder extends LookBaseViewHolder<Tip2> {

    /**
     * Can be null: the like, wish and wish-count callbacks check it, but the click handlers below call
     * it directly.
     */
    private final TipListener listener;
    /**
     * Read once at construction, so holders that already exist do not see a later change of
     * session user.
     */
    private final boolean brand;

    private Tip2 tip;
    private ImageView userPicture;
    private TextView username;
    private TextView comment;
    private ToggleButton likeToggle;
    private TextView likeCountText;
    private TextView wishCountText;
    private TextView replyCountText;
    private ToggleButton wishToggle;
    private ImageButton reportButton;
    private ImageButton replyButton;
    private ViewGroup buyLayout;
    private View spacer;
    /**
     * Built once over buyLayout and rebound to each tip through bindWish.
     */
    private ItemView tipLinkBinder;
    private int commentBottomMargin;

    public TipViewHolder(final ViewGroup vg, TipListener listener) {
        super(
                LayoutInflater.from(vg.getContext()).inflate(R.layout.view_cell_tip, vg, false)
        );

        // bindViews must run before tipLinkBinder is built, because the ItemView receives the
        // buyLayout found here.
        bindViews();
        this.listener = listener;
        // A signed-in user must exist at this point, since its isBrand flag is read directly.
        final User currentUser = SessionManager.getInstance().getUser();
        brand = currentUser.isBrand();

        tipLinkBinder = new ItemView(buyLayout, listener);

        // 8 dp converted to pixels for the screen density, for example 16 px at density 2.0. It is
        // used as the username's bottom margin when a linked tip has no comment.
        commentBottomMargin = (int) DisplayUtils.dpToPx(8, vg.getContext());
    }

    @Override
    public void bind(Tip2 tip) {
        this.tip = tip;
        bindTip();
    }

    void bindViews() {
        userPicture = (ImageView) itemView.findViewById(R.id.tipUserPicture);
        username = (TextView) itemView.findViewById(R.id.tipUsername);
        comment = (TextView) itemView.findViewById(R.id.tipComment);
        likeToggle = (ToggleButton) itemView.findViewById(R.id.linkLikeToggleButton);
        likeCountText = (TextView) itemView.findViewById(R.id.linkLikeTextView);
        wishCountText = (TextView) itemView.findViewById(R.id.wishCountTextView);
        wishToggle = (ToggleButton) itemView.findViewById(R.id.wishToggleButton);
        replyCountText = (TextView) itemView.findViewById(R.id.linkCommentTextView);
        replyButton = (ImageButton) itemView.findViewById(R.id.linkReplyButton);
        buyLayout = (ViewGroup) itemView.findViewById(R.id.buyLayout);
        reportButton = (ImageButton) itemView.findViewById(R.id.reportButton);
        spacer = itemView.findViewById(R.id.spacer);
    }

    private void bindTip() {
        User user = tip.getPoster();
        // With no poster, the picture load and the name text are skipped.
        if (user != null) {
            final Builders.IV.F<?> requestBuilder = Ion.with(userPicture)
                    .placeholder(R.drawable.round_placeholder)
                    .transform(new CircleTransform());
            requestBuilder.load(user.getImageUrl());

            username.setText(formatUsernameDate(username.getContext(), user.getName(), tip.getCreationDate()));
        }
        // Listeners are replaced on every bind and read the tip field, so each one acts on the
        // current tip.
        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipImageClicked(tip, userPicture);
            }
        });
        userPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipImageClicked(tip, userPicture);
            }
        });
        // A null comment and an empty comment both hide the comment view.
        if (tip.getComment() != null && tip.getComment().length() > 0) {
            comment.setText(tip.getComment());
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }
        final Action like = tip.getActions().getLike();
        // Disable checked listeners during bind.
        likeToggle.setOnCheckedChangeListener(null);
        likeToggle.setChecked(like.isDone());
        likeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onTipLikeToggled(isChecked, tip, likeToggle);
                }
                // bindLikes rereads the count from the tip's like action and updates the text.
                bindLikes();
            }
        });

        likeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipLikesClicked(tip);
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipReplyClicked(tip);
            }
        });
        replyCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipRepliesClicked(tip);
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTipReportClicked(tip, v);
            }
        });
        // The counts are written after both toggles are restored with their listeners detached, so
        // restoring state sends no callbacks.
        bindWish(tip);
        bindLikes();
        bindWishCount();
        bindReplyCount();

        // The reply count's layout weight is 1 when the buy row shows and 2 when the spacer takes
        // its place. The params object is changed in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) replyCountText.getLayoutParams();
        if (tip.getLink() != null) {
            // show buy buttons
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTipClick(tip);
                }
            });
            buyLayout.setVisibility(View.VISIBLE);
            // the wish toggle is only for shoppers, brands don't see it
            wishToggle.setVisibility(brand ? View.INVISIBLE : View.VISIBLE);
            wishCountText.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
            LinearLayout.LayoutParams usernameParams = (LinearLayout.LayoutParams) username.getLayoutParams();
            // A linked tip with a comment gets no gap under the name, because the comment follows
            // it. Without a comment, the 8 dp margin stays below the name.
            if (!TextUtils.isEmpty(tip.getComment())) {
                usernameParams.bottomMargin = 0;
            } else {
                usernameParams.bottomMargin = commentBottomMargin;
            }
            username.setLayoutParams(usernameParams);
            params.weight = 1;
        } else {
            // hide buy buttons
            buyLayout.setVisibility(View.GONE);
            wishToggle.setVisibility(View.GONE);
            wishCountText.setVisibility(View.GONE);
            spacer.setVisibility(View.VISIBLE);
            params.weight = 2;
            // Clearing the handler keeps a recycled cell showing an unlinked tip from calling
            // onTipClick.
            comment.setOnClickListener(null);
        }
    }

    /**
     * Builds two lines, the name and then the date, each with its own text appearance. Example:
     * name "user1" and a 2-character date give "user1\n" plus the date. The name style covers
     * 0..5, and the date style covers 5..8, which includes the newline and the date. A null
     * creationDate shows the just_now string instead. username must be non-null, since its length
     * is read.
     */
    public static SpannableStringBuilder formatUsernameDate(Context context, String username, String creationDate) {
        SpannableStringBuilder usernameAndDate = new SpannableStringBuilder(username + "\n");
        usernameAndDate.setSpan(new TextAppearanceSpan(context, R.style.username_tip), 0, username.length(), 0);
        String date = context.getString(R.string.just_now);
        if (creationDate != null) {
            date = new DateTimeUtils(context).formatTimeAgo(creationDate);
        }
        usernameAndDate.append(date);
        usernameAndDate.setSpan(new TextAppearanceSpan(context, R.style.date_tip), username.length(), username.length() + date.length() + 1, 0);
        return usernameAndDate;
    }

    private void bindWish(Tip2 tip) {
        // ItemView binds the buy row for every tip, linked or not; the wish toggle below is wired
        // only when there is a link.
        tipLinkBinder.bind(tip);

        final Link link = tip.getLink();
        if (link != null) {
            final Action wish = link.getActions().getWish();
            // disable listeners while binding
            wishToggle.setOnCheckedChangeListener(null);
            // Same detach, set, reattach order as the like toggle, so the restored wish state is
            // not reported as a user action.
            wishToggle.setChecked(wish.isDone());
            wishToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (listener != null) {
                        listener.onTipWishToggled(checked, tip, wishToggle);
                    }
                    bindWishCount();
                }
            });
            wishCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTipWishesClicked(tip);
                    }
                }
            });
        }
    }

    private void bindLikes() {
        // getQuantityString picks the plural form for the count and also inserts the count as the
        // format argument.
        int likeCount = tip.getActions().getLike().getCount();
        likeCountText.setText(wishCountText.getResources().getQuantityString(R.plurals.thanks_count, likeCount, likeCount));
        if(likeCount > 0) {
            likeCountText.setVisibility(View.VISIBLE);
        }
    }

    private void bindWishCount() {
        final Link link = tip.getLink();
        // A tip without a link counts as zero wishes.
        int wishCount = 0;
        if (link != null) {
            wishCount = link.getActions().getWish().getCount();
        }
        wishCountText.setText(wishCountText.getResources().getQuantityString(R.plurals.wish_count, wishCount, wishCount));
        if(wishCount > 0) {
            wishCountText.setVisibility(View.VISIBLE);
        }
    }

    private void bindReplyCount() {
        int replyCount = tip.getActions().getReply().getCount();
        replyCountText.setText(wishCountText.getResources().getQuantityString(R.plurals.comment_count, replyCount, replyCount));
        if(replyCount > 0) {
            replyCountText.setVisibility(View.VISIBLE);
        }
    }

}
