package com.selvezo.android.app.view.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.b.k;
import com.b.b.b.d_2.b_2.a_2;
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
    T item;

    FeedItemViewHolder(View itemView,
                       LookActionListener actionListener,
                       boolean triggerVisible) {
        super(itemView);
        this.actionListener = actionListener;
        triggerImage = (ImageView) itemView.findViewById(R.id.triggerImageView);
        triggerText = (TextView) itemView.findViewById(R.id.triggerTextView);
        triggerLayout = (ViewGroup) itemView.findViewById(R.id.triggerLayout);
        // The flag is inverted: passing true hides the trigger row, and the stored field becomes
        // false, so bindTrigger does nothing.
        triggerLayout.setVisibility(triggerVisible ? View.GONE : View.VISIBLE);
        this.triggerVisible = !triggerVisible;
        bindTriggerClick();
    }

    private final com.b.b.a.j imageTransform = new CircleTransform();

    private void bindTriggerClick() {
        triggerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTriggerImageClick(item.getTrigger(), triggerImage);
            }
        });
    }

    private void bindTrigger(T item) {
        if (triggerVisible && item.getTrigger() != null) {
            final a_2 triggerRequestBuilder = k.a(triggerImage)
                    .f(R.drawable.round_user_placeholder)
                    .b(imageTransform)
                    .e(R.drawable.round_user_placeholder);
            // Loads the image from getNote() as its URL.
            triggerRequestBuilder.b(item.getNote());
            triggerText.setText(item.getCaption());
        }
    }

    @Override
    public void bind(T item) {
        // The trigger is bound before item is set, so bindTrigger reads the argument and never the
        // previous item.
        bindTrigger(item);
        this.item = item;
    }
}
