package com.selvezo.android.app.api;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.selvezo.android.app.model.FeedItem;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.Trigger;
import com.selvezo.android.app.view.cell.ItemView;

/**
 * Callbacks of the feed cards (look, mosaic, tips, want, buy and sponsored cards), implemented by
 * the feed fragments. A tap on a tip with a shop link comes through
 * {@link ItemView.ItemViewListener#onTipClick(Tip2)}.
 */
public interface LookActionListener extends ItemView.ItemViewListener {

    /**
     * The like count text of a look card or the post-tip button of a want card was tapped: add a
     * tip to the look.
     */
    void onAddTipClick(Look2 look);

    /**
     * The share button of a look card was tapped.
     */
    void onLookButtonClick(Look2 look, Button button);

    /**
     * The look picture was tapped; the image view is the shared element of the transition.
     */
    void onLookImageClick(Look2 look, ImageView imageView);

    /**
     * The like toggle changed (also by a double tap); imageUrl is the 200w picture of the look.
     */
    void onLookLikeToggled(boolean checked, Look2 look, String imageUrl);

    /**
     * The trigger row (the user or tag that brought the item into the feed) was tapped.
     */
    void onTriggerImageClick(Trigger trigger, ImageView imageView);

    /**
     * The follow toggle of a sponsored card changed.
     */
    void onFeedItemToggled(boolean checked, Trigger trigger, FeedItem item, CompoundButton button);

    /**
     * The likers of a look were asked for.
     */
    void onLikersClick(Look2 look);

    /**
     * The want toggle of a look card changed.
     */
    void onLookWantToggled(Look2 look, boolean checked);
}
