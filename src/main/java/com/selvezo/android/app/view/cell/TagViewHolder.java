/*
 * Shows a tag as a card with a square main picture, up to four square previews of recent looks,
 * its capitalized name, a follow toggle and a follower count. The constructor finds the views and
 * sets the listeners once. bind stores the tag in selectedTag, which both the item click and
 * FollowCheckedListener read, so they act on the tag that was bound last. Images load through Ion,
 * and preview slots with no picture show a placeholder.
 */
package com.selvezo.android.app.view.cell;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.action.Action;
import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.util.CountFormatter;

import org.apache.commons.lang.WordUtils;

/**
 * View holder for a tag with its picture, latest look previews and follow button.
 */
public class TagViewHolder extends BaseViewHolder<TagInfo2> {

    public interface TagActionListener {
        void onPictureClicked(TagInfo2 tag, ImageView imageView);

        void onFollowChanged(boolean following, TagInfo2 tag);
    }

    private final DynamicHeightImageView pictureView;
    private final DynamicHeightImageView previewView1;
    private final DynamicHeightImageView previewView2;
    private final DynamicHeightImageView previewView3;
    private final DynamicHeightImageView previewView4;
    private final TextView nameView;
    private final ToggleButton followToggle;
    private final TextView followersView;
    /**
     * Set on each bind and read by both click handlers when they fire.
     */
    private TagInfo2 selectedTag;
    private final TagActionListener listener;


    public TagViewHolder(View itemView, final TagActionListener listener) {
        super(itemView);
        this.listener = listener;
        pictureView = (DynamicHeightImageView) itemView.findViewById(R.id.tagPicture);
        previewView1 = (DynamicHeightImageView) itemView.findViewById(R.id.tagPreview1);
        previewView2 = (DynamicHeightImageView) itemView.findViewById(R.id.tagPreview2);
        previewView3 = (DynamicHeightImageView) itemView.findViewById(R.id.tagPreview3);
        previewView4 = (DynamicHeightImageView) itemView.findViewById(R.id.tagPreview4);
        nameView = (TextView) itemView.findViewById(R.id.tagName);
        followToggle = (ToggleButton) itemView.findViewById(R.id.tagFollowButton);
        followersView = (TextView) itemView.findViewById(R.id.followersButton);

        // A height ratio of 1 makes each image view as tall as it is wide.
        pictureView.setHeightRatio(1);
        previewView1.setHeightRatio(1);
        previewView2.setHeightRatio(1);
        previewView3.setHeightRatio(1);
        previewView4.setHeightRatio(1);
        // A tap anywhere on the item reports the current tag together with the main picture view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPictureClicked(selectedTag, pictureView);
            }
        });
        // One listener instance serves the toggle for the whole life of the holder.
        followToggle.setOnCheckedChangeListener(new FollowCheckedListener());
    }

    @Override
    public void bind(TagInfo2 item) {
        this.selectedTag = item;
        bindPreviews(item);
        // WordUtils.capitalize uppercases the first letter of each whitespace-separated word and
        // leaves the other letters as they are, e.g. "summer dress" becomes "Summer Dress".
        nameView.setText(WordUtils.capitalize(item.getName()));
        // The toggle is disabled around setChecked while its state is restored for a recycled
        // view. FollowCheckedListener still runs on that change, but it only notifies the listener
        // for a change made while the toggle is enabled, i.e. by the user.
        followToggle.setEnabled(false);
        // The tag's actions and follow action must be non-null here and in updateFollowersText.
        followToggle.setChecked(item.getActions().getFollow().isDone());
        followToggle.setEnabled(true);
        updateFollowersText(item);

        Ion.with(pictureView)
                .placeholder(R.drawable.placeholder_bkp)
                .load(item.getImageUrl());


    }

    /**
     * A null picture list clears all four slots. Otherwise each slot is loaded by its index in the
     * list.
     */
    private void bindPreviews(TagInfo2 item) {
        if (!clearPreviewsIfEmpty(item)) {
            loadPreview(previewView1, item, 0);
            loadPreview(previewView2, item, 1);
            loadPreview(previewView3, item, 2);
            loadPreview(previewView4, item, 3);
        }
    }

    /**
     * Returns true only when the list is null. Loading a null URL into each preview clears any
     * image left over from a previous binding of a recycled view. A non-null empty list returns
     * false, so each slot shows the placeholder instead.
     */
    private boolean clearPreviewsIfEmpty(TagInfo2 item) {
        boolean empty = item.getLatestLookPictures() == null;
        if (empty) {
            Ion.with(previewView1).load((String) null);
            Ion.with(previewView2).load((String) null);
            Ion.with(previewView3).load((String) null);
            Ion.with(previewView4).load((String) null);
        }
        return empty;
    }

    /**
     * Slots past the end of the list load a null URL with placeholder_tag. Example: with 2
     * pictures, slots 0 and 1 show those pictures and slots 2 and 3 show the placeholder.
     */
    private void loadPreview(ImageView imageView, TagInfo2 item, int index) {
        if (item.getLatestLookPictures().size() > index) {
            Ion.with(imageView)
                    .placeholder(R.drawable.placeholder_tag)
                    .error(R.drawable.placeholder_tag)
                    .load(item.getLatestLookPictures().get(index));
        } else {
            Ion.with(imageView)
                    .placeholder(R.drawable.placeholder_tag)
                    .error(R.drawable.placeholder_tag)
                    .load((String) null);
        }
    }

    /**
     * The raw count picks the plural form, and the CountFormatter output is the number shown in
     * the text.
     */
    private void updateFollowersText(TagInfo2 item) {
        Action follow = item.getActions().getFollow();
        followersView.setText(followersView.getContext().getResources().getQuantityString(R.plurals.follower_count_flat,
                follow.getCount(), CountFormatter.format(follow.getCount())));
    }

    // Notifies the listener only when userTriggered is set: bind restores the state while disabled
    private class FollowCheckedListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Records whether the last change came from the user. It is only read inside
         * onCheckedChanged.
         */
        public boolean userTriggered;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            userTriggered = buttonView.isEnabled();
            if (listener != null && userTriggered) {
                listener.onFollowChanged(isChecked, selectedTag);
            }
            // Runs on every change, including the one made during bind. The text comes from the
            // tag's follow action count.
            updateFollowersText(selectedTag);
        }
    }


}
