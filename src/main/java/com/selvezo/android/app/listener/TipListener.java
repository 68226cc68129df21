package com.selvezo.android.app.listener;

import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.view.cell.ItemView;

/**
 * Callbacks of a tip cell (and of its replies, a Reply2 being a Tip2). The shop link of a tip
 * (its buy row, or the comment of a linked tip) is reported through
 * {@link ItemView.ItemViewListener#onTipClick(Tip2)}.
 */
public interface TipListener extends ItemView.ItemViewListener {

    /**
     * The poster's picture (or name) was tapped.
     */
    void onTipImageClicked(Tip2 tip, ImageView imageView);

    /**
     * The like toggle of the tip changed.
     */
    void onTipLikeToggled(boolean checked, Tip2 tip, ToggleButton button);

    /**
     * The wish toggle of the tip's link changed.
     */
    void onTipWishToggled(boolean checked, Tip2 tip, ToggleButton button);

    /**
     * The like count was tapped: show who liked the tip.
     */
    void onTipLikesClicked(Tip2 tip);

    /**
     * The reply button was tapped.
     */
    void onTipReplyClicked(Tip2 tip);

    /**
     * The reply count was tapped.
     */
    void onTipRepliesClicked(Tip2 tip);

    /**
     * The report button of the tip was tapped.
     */
    void onTipReportClicked(Tip2 tip, View view);

    /**
     * The wish count of the tip's link was tapped.
     */
    void onTipWishesClicked(Tip2 tip);
}
