/*
 * Base for feed cards that can show a trigger row, a round picture plus caption, above the item.
 * The constructor decides once whether the row is shown and attaches its click handler. bind loads
 * the trigger picture and caption, then stores the item, so the handler passes the current item's
 * trigger to the action listener. Subclasses extend bind and use the shared actionListener and
 * item.
 */
package com.selvezo.android.app.view.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.FeedItemViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.transform.CircleTransform;

public class FeedItemViewHolder<T extends FeedItemViewHolderInfo> extends BaseViewHolder<T> {
    final LookActionListener actionListener;
    private final ViewGroup triggerLayout;
    private final ImageView triggerImage;
    private final TextView triggerText;
    private final boolean triggerVisible;
    /**
     * Set by bind. Click handlers read it when tapped, so they act on the most recently bound
     * item.
     */
    T item;

    FeedItemViewHolder(View itemView,
                       LookActionListener actionListener,
                       boolean hideTrigger) {
        super(itemView);
        this.actionListener = actionListener;
        triggerImage = (ImageView) itemView.findViewById(R.id.triggerImageView);
        triggerText = (TextView) itemView.findViewById(R.id.triggerTextView);
        triggerLayout = (ViewGroup) itemView.findViewById(R.id.triggerLayout);
        // Passing true hides the trigger row, and the stored triggerVisible field becomes false, so
        // bindTrigger does nothing.
        triggerLayout.setVisibility(hideTrigger ? View.GONE : View.VISIBLE);
        this.triggerVisible = !hideTrigger;
        bindTriggerClick();
    }

    /**
     * One circle transform, shared by every trigger image load of this holder.
     */
    private final com.koushikdutta.ion.bitmap.Transform imageTransform = new CircleTransform();

    private void bindTriggerClick() {
        triggerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTriggerImageClick(item.getTrigger(), triggerImage);
            }
        });
    }

    private void bindTrigger(T item) {
        // Skipped when the row is hidden or the item has no trigger.
        if (triggerVisible && item.getTrigger() != null) {
            final Builders.IV.F<?> triggerRequestBuilder = Ion.with(triggerImage)
                    .placeholder(R.drawable.round_user_placeholder)
                    .transform(imageTransform)
                    .error(R.drawable.round_user_placeholder);
            // Loads the image from getTriggerImageUrl() as its URL.
            triggerRequestBuilder.load(item.getTriggerImageUrl());
            triggerText.setText(item.getCaption());
        }
    }

    @Override
    public void bind(T item) {
        bindTrigger(item);
        this.item = item;
    }
}
