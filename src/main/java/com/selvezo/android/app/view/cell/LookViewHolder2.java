/*
 * Abstract card for a look, adding to the trigger row a look image, a like toggle, like and tip
 * texts, and a share button. The constructor finds the views and attaches listeners once. Each
 * bind loads the image sized to its aspect ratio and syncs the like state without firing the like
 * listener. Taps route to the LookActionListener with the bound look, and a double tap on the
 * image checks the like toggle, which then takes the same path as a manual toggle.
 */
package com.selvezo.android.app.view.cell;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.FeedItemViewHolderFactory;
import com.selvezo.android.app.adapter.viewmodel.feed.LookViewHolderInfo;
import com.selvezo.android.app.api.DoubleTapListener;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.ImgSource;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.util.log.Analytics;

public abstract class LookViewHolder2<T extends LookViewHolderInfo> extends FeedItemViewHolder<T> implements DoubleTapListener.DoubleTapCallback {

    /**
     * Look image.
     */
    protected DynamicHeightImageView imageView;

    private TextView likesText;
    private TextView tipsText;
    private ToggleButton likeToggle;
    private Button shareButton;
    private View doubleTapView;
    /**
     * Reused on every bind: its color is set from the look's average color, and it serves as the
     * image placeholder.
     */
    private final ColorDrawable placeholderColor = new ColorDrawable();
    /**
     * Kept in a field so bindLikes can detach and reattach this same instance around setChecked.
     */
    private LikeToggleListener likeListener;

    LookViewHolder2(View itemView,
                    LookActionListener listener,
                    boolean triggerVisible) {
        super(itemView, listener, triggerVisible);
        bindViews(itemView);
        bindListeners();
    }

    @Override
    public void bind(final T item) {
        // Calling super first binds the trigger row and stores the item that the click listeners
        // read.
        super.bind(item);
        bindImage(item);
        bindLikes(item);
    }

    private void bindViews(final View itemView) {
        imageView = (DynamicHeightImageView) itemView.findViewById(R.id.lookImageView);
        likeToggle = (ToggleButton) itemView.findViewById(R.id.button_like);
        likesText = (TextView) itemView.findViewById(R.id.text_likes);
        tipsText = (TextView) itemView.findViewById(R.id.text_tips);
        shareButton = (Button) itemView.findViewById(R.id.button_share);
        doubleTapView = itemView.findViewById(R.id.doubleTapImageView);
    }

    private void bindListeners() {
        likeListener = new LikeToggleListener();
        likeToggle.setOnCheckedChangeListener(likeListener);

        likesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAddTipClick(item.getLook());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onLookButtonClick(item.getLook(), shareButton);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onLookImageClick(item.getLook(), imageView);
            }
        });

        // The checked-change listener does the like work; this click listener only plays the
        // bounce.
        likeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLikeToggle();
            }
        });

        // DoubleTapListener reports taps back through onSingleTap and onDoubleTap.
        imageView.setOnClickListener(new DoubleTapListener(imageView, doubleTapView, this));
    }

    void animateLikeToggle() {
        // The toggle starts at 140% size and springs back to 100% over 450 ms with a bounce.
        likeToggle.setScaleX(1.4f);
        likeToggle.setScaleY(1.4f);
        likeToggle.animate().scaleX(1.0f).scaleY(1.0f).setDuration(450).setInterpolator(new BounceInterpolator()).start();
    }

    private void bindLikes(LookViewHolderInfo item) {
        final Action like = item.getLook().getActions().getLike();

        likesText.setText(item.getTitle());
        // Detaching the listener before setChecked keeps a recycled card from reporting the stored
        // like state as a user toggle.
        likeToggle.setOnCheckedChangeListener(null);
        likeToggle.setChecked(like.isDone());
        likeToggle.setOnCheckedChangeListener(likeListener);

        tipsText.setText(item.getSubtitle());
    }

    private void bindImage(LookViewHolderInfo item) {
        final Look2 look = item.getLook();
        final ImgSource image = look.getImages().get620w();
        // Size the view to the image's aspect ratio.
        double ratio = image.getHeight() / (double) image.getWidth();
        imageView.setHeightRatio(ratio);

        // Get color from string.
        final String backgroundColor = look.getImages().getAverageColor();
        try {
            // An empty value, or the literal text "null", gives a white placeholder. Otherwise the
            // hex value gets a "#" prefix for parseColor, so "a0b0c0" becomes "#a0b0c0". A
            // malformed value throws and is logged, and the drawable keeps the color from the
            // previous bind.
            if (TextUtils.isEmpty(backgroundColor) || "null".equals(backgroundColor)) {
                placeholderColor.setColor(Color.WHITE);
            } else {
                placeholderColor.setColor(Color.parseColor("#" + backgroundColor));
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // The image loads with no entry animation but crossfades from the placeholder. Failures go
        // to the shared handler, which clears the bitmap cache.
        Ion.with(imageView)
                .placeholder(placeholderColor)
                .error(R.drawable.placeholder_tag)
                .animateIn((Animation) null)
                .crossfade(true)
                .centerInside()
                .load(image.getUrl())
                .setCallback(imageErrorHandler);
    }

    @Override
    public void onSingleTap(ImageView imageView) {
        // A single tap acts like a tap on the whole card, reaching onLookImageClick through the
        // card's click listener.
        itemView.performClick();
    }

    @Override
    public void onDoubleTap(ImageView imageView) {
        // If the toggle is already checked, setChecked(true) changes nothing and fires no
        // listener, so a second double tap only replays the animation.
        likeToggle.setChecked(true);
        animateLikeToggle();
    }

    private class LikeToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // After reporting the toggle, applyLikeCount is given the look and the item, and
            // likesText is refreshed from the item's title.
            if (actionListener != null) {
                actionListener.onLookLikeToggled(isChecked, item.getLook(), item.getLook().getImages().get200w().getUrl());
                FeedItemViewHolderFactory.applyLikeCount(buttonView.getContext(), item.getLook(), item);
                likesText.setText(item.getTitle());
            }
        }
    }
}
