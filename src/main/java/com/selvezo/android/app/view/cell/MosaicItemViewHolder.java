/*
 * Binds a Look2 into a grid tile: an image sized by the 200w height ratio and a like toggle. A tap
 * on the toggle and a double tap on the image both end in the toggle's change listener, which
 * reports to the LookActionListener. The DoubleTapListener calls back onSingleTap and onDoubleTap.
 */
package com.selvezo.android.app.view.cell;

import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.api.DoubleTapListener;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.ImgSource;
import com.selvezo.android.app.model.Look2;

public class MosaicItemViewHolder extends BaseViewHolder<Look2>
        implements DoubleTapListener.DoubleTapCallback {

    private final DynamicHeightImageView lookImageView;
    private final ToggleButton likeButton;

    private Look2 look;
    private final LookActionListener actionListener;

    // Set while binding so programmatic checks don't notify the listener
    private boolean binding;

    MosaicItemViewHolder(View itemView, final LookActionListener listener) {
        super(itemView);

        this.lookImageView = (DynamicHeightImageView) itemView.findViewById(R.id.lookImageView);
        View doubleTapImageView = itemView.findViewById(R.id.doubleTapImageView);

        likeButton = (ToggleButton) itemView.findViewById(R.id.button_like);
        actionListener = listener;

        // Reports the bound look and its 200w image URL, so a change before the first bind would
        // find look null.
        likeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null && !binding) {
                    listener.onLookLikeToggled(isChecked, look, look.getImages().get200w().getUrl());
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateLikeButton();
            }
        });

        this.lookImageView.setOnClickListener(new DoubleTapListener(lookImageView, doubleTapImageView,
                MosaicItemViewHolder.this));
    }

    @Override
    public void bind(Look2 data) {
        this.look = data;

        binding = true;

        ImgSource img200 = look.getImages().get200w();

        // Height divided by width keeps the source aspect: 200 by 300 gives 1.5. The float cast
        // avoids integer division, which would give 1.
        lookImageView.setHeightRatio((float) img200.getHeight() / img200.getWidth());

        Ion
                .with(lookImageView)
                .crossfade(true)
                .centerInside()
                .load(img200.getUrl());

        // Runs inside the binding window, so restoring the model's like state is not reported as a
        // new like.
        likeButton.setChecked(look.getActions().getLike().isDone());

        binding = false;
    }

    /**
     * Forwards an image tap to onLookImageClick. This path has no null check, so a holder built
     * with a null listener must never receive it.
     */
    @Override
    public void onSingleTap(ImageView imageView) {
        actionListener.onLookImageClick(look, imageView);
    }

    @Override
    public void onDoubleTap(ImageView imageView) {
        // A double tap only ever likes. If the toggle is already checked, nothing changes and no
        // callback fires; otherwise the change listener reports a like.
        likeButton.setChecked(true);

        animateLikeButton();
    }

    /**
     * Jumps to 140% and bounces back to normal size over 450 ms.
     */
    void animateLikeButton(){
        likeButton.setScaleX(1.4f);
        likeButton.setScaleY(1.4f);

        likeButton.animate().scaleX(1.0f).scaleY(1.0f)
                .setDuration(450)
                .setInterpolator(new BounceInterpolator())
                .start();
    }
}
