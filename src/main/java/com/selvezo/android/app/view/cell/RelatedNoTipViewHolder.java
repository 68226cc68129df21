/*
 * Card holder for a related look on the look detail screen, showing its image and a like toggle
 * and opening the look when tapped. The constructor wires views and listeners once. bind stores
 * the look for the click handler, sizes the image view from the 200w image's aspect ratio and
 * loads it over a placeholder tinted with the look's average color. It then syncs the like toggle
 * through LikeListener, which mutes its callback while the state is set in code.
 */
package com.selvezo.android.app.view.cell;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.LookDetailAdapter;
import com.selvezo.android.app.model.ImgSource;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.util.log.Analytics;

public class RelatedNoTipViewHolder extends BaseViewHolder<Look2> {

    protected final LookDetailAdapter.LookDetailListener actionListener;
    private DynamicHeightImageView imageView;
    private ToggleButton likeToggle;

    private Look2 look;
    /**
     * One drawable is reused across binds; each bind sets its color, except when parsing fails,
     * where the color from the previous bind remains.
     */
    private ColorDrawable background = new ColorDrawable();
    private LikeListener likeListener;

    RelatedNoTipViewHolder(View view, LookDetailAdapter.LookDetailListener actionListener) {
        super(view);
        this.actionListener = actionListener;
        // These helpers are private, so a subclass's methods with the same names do not replace
        // these calls and each class wires its own views.
        bindViews(itemView);
        setupListeners();
    }

    public static RelatedNoTipViewHolder create(ViewGroup parent, LookDetailAdapter.LookDetailListener actionListener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_related_notip, parent, false);
        return new RelatedNoTipViewHolder(view, actionListener);
    }


    @Override
    public void bind(Look2 look2) {
        // Kept so the card's click handler reports the look bound most recently.
        this.look = look2;
        bindImage(look2);
        bindLike(look2);
    }

    private void bindViews(View view) {
        imageView = (DynamicHeightImageView) view.findViewById(R.id.lookImageView);
        likeToggle = (ToggleButton) view.findViewById(R.id.button_like);
    }

    private void setupListeners() {
        likeListener = new LikeListener();
        likeToggle.setOnCheckedChangeListener(likeListener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onLookImageClick(look, imageView);
            }
        });
    }

    private void bindLike(Look2 look) {
        likeListener.setLook(look);
    }

    private void bindImage(Look2 look2) {
        // Bind average color
        String averageColor = look2.getImages().getAverageColor();
        // Empty values and the literal text "null" fall back to white; any other value is read as
        // hex without a leading '#', so "a0b0c0" becomes "#a0b0c0".
        if (!TextUtils.isEmpty(averageColor) && !"null".equals(averageColor)) {
            try {
                background.setColor(Color.parseColor("#" + averageColor));
            } catch (IllegalArgumentException e) {
                // A malformed color is only logged, and the drawable keeps its earlier color.
                Analytics.logError("CARD_RELATED_VH", "unknown color: " + averageColor, e);
            }
        } else {
            background.setColor(Color.WHITE);
        }

        // Bind image
        final ImgSource imgSource = look2.getImages().get200w();
        // Height over width: a 200 by 300 image gives 1.5, so the view is laid out 1.5 times as
        // tall as it is wide before the image arrives. The double cast avoids integer division,
        // which would give 1.
        final double aspectRatio = (double) imgSource.getHeight() / imgSource.getWidth();
        imageView.setHeightRatio(aspectRatio);
        // Ion shows the tinted drawable until the load ends and placeholder_tag on error, then
        // passes the result to the inherited imageErrorHandler.
        com.koushikdutta.ion.Ion.with(imageView)
                .placeholder(background)
                .error(R.drawable.placeholder_tag)
                .load(imgSource.getUrl())
                .setCallback(imageErrorHandler);
    }

    /**
     * Passes like changes to the detail listener only when they come from the user, not from
     * binding.
     */
    public class LikeListener implements CompoundButton.OnCheckedChangeListener {

        private boolean reportChanges = true;
        private Look2 look;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // look is set by setLook during bind, and the 200w image URL is sent along with the
            // new state.
            if (reportChanges && actionListener != null) {
                actionListener.onLikeToggled(isChecked, look, look.getImages().get200w().getUrl());
            }
        }

        public void setLook(Look2 look) {
            this.look = look;
            // setChecked fires onCheckedChanged synchronously, so reporting is switched off around
            // the call to keep bind from reporting a like the user didn't make.
            this.reportChanges = false;
            likeToggle.setChecked(look.getActions().getLike().isDone());
            this.reportChanges = true;
        }
    }
}
