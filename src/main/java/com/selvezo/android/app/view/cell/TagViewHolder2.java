/*
 * Explore-screen card holder for an editorial section about a tag or user, showing a circular
 * picture, the name, a follow toggle, a description, a sponsored label and a row of look
 * thumbnails. The constructor wires every click handler once. The handlers read the section field,
 * which bind replaces, so they act on the last bound section. bind lowers reportChanges while it
 * sets the follow toggle, so only later toggles reach the listener.
 */
package com.selvezo.android.app.view.cell;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.ExploreAdapter;
import com.selvezo.android.app.adapter.viewmodel.EditoVM;
import com.selvezo.android.app.transform.CircleTransform;
import com.selvezo.android.app.model.EditorialSubSection;
import com.selvezo.android.app.model.FeatureItem;
import com.selvezo.android.app.model.ImgSource;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.action.Action;

import java.util.List;

public class TagViewHolder2 extends BaseViewHolder<EditoVM> {

    private final ExploreAdapter.ItemActionListener followListener;
    private final DynamicHeightImageView pictureView;
    private final ImageView[] lookViews;
    private final TextView nameView;
    private final ToggleButton followButton;
    private final TextView descriptionView;
    private TextView sponsoredView;

    private EditorialSubSection section;
    /**
     * Public and toggled by bind; FollowListener drops events while it is false.
     */
    public boolean reportChanges;

    public TagViewHolder2(View itemView, final ExploreAdapter.ItemActionListener listener) {
        super(itemView);
        this.followListener = listener;
        pictureView = (DynamicHeightImageView) itemView.findViewById(R.id.tagPicture);
        GridLayout gridLayout = (GridLayout) itemView.findViewById(R.id.gridLayout);
        // Child 0 of the grid is skipped and the remaining children are the thumbnails, so a grid
        // with 5 children gives 4 slots.
        lookViews = new ImageView[gridLayout.getChildCount() - 1];
        for (int i = 0; i < lookViews.length; i++) {
            lookViews[i] = (ImageView) gridLayout.getChildAt(i +1);
            lookViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler finds the clicked slot by comparing views and reports a look
                    // only if the section has one at that index; tapping slot 3 when the section
                    // has 2 looks does nothing.
                    for (int i = 0; i < lookViews.length; i++) {
                        ImageView view = lookViews[i];
                        if (section.getLooks() != null && i < section.getLooks().size() && view == v ) {
                            listener.onLookClick(section.getLooks().get(i), view);
                        }
                    }
                }
            });
        }
        nameView = (TextView) itemView.findViewById(R.id.tagName);
        followButton = (ToggleButton) itemView.findViewById(R.id.tagFollowButton);
        descriptionView = (TextView) itemView.findViewById(R.id.descriptionTextView);
        // Height ratio 1.0 keeps the picture square.
        pictureView.setHeightRatio(1.0);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card outside views with their own handlers opens the section's
                // feature item.
                listener.onFeatureClick(section.getItem(), pictureView);
            }
        });
        followButton.setOnCheckedChangeListener(new FollowListener());
        sponsoredView = (TextView) itemView.findViewById(R.id.sponsoredTextView);
    }

    @Override
    public void bind(EditoVM editoVM) {
        // Lowered first so the setChecked call inside bindFollow is not reported as a follow
        // change.
        reportChanges = false;
        this.section = editoVM.getValue();
        FeatureItem feature = section.getItem();
        // capitalize upper-cases only the first character, so "denim" becomes "Denim".
        nameView.setText(org.apache.commons.lang.StringUtils.capitalize(feature.getName()));
        com.koushikdutta.ion.Ion.with(pictureView)
                .placeholder(R.drawable.placeholder_bkp)
                .transform(new CircleTransform())
                .load(feature.getImageUrl());

        bindFollow(feature);

        bindLooks(section);
        descriptionView.setText(section.getText());
        sponsoredView.setVisibility(section.isSponsored() ? View.VISIBLE : View.GONE);
        reportChanges = true;
    }

    private void bindLooks(EditorialSubSection section) {
        // A null looks list clears every thumbnail; otherwise each slot is bound with its index.
        if (!clearIfNoLooks(section)) {
            int looks = 0;
            for (ImageView view : lookViews) {
                bindLook(view, section, looks++);
            }
        }
    }

    private boolean clearIfNoLooks(EditorialSubSection section) {
        if (section.getLooks() == null) {
            for (ImageView view : lookViews) {
                // Loading a null URL through Ion empties the view, so a recycled holder shows no
                // thumbnails from an earlier section.
                com.koushikdutta.ion.Ion.with(view).load((String)null);
            }
            return true;
        }
        return false;
    }

    private void bindLook(ImageView lookView, EditorialSubSection section, int i) {
        // Slots past the end of the list are cleared instead: 2 looks over 4 slots fill slots 0
        // and 1 and clear 2 and 3.
        if (section.getLooks().size() > i) {
            final List<Look2> looks = section.getLooks();
            Look2 look = looks.get(i);
            ImgSource imageInfo = look.getImages().get200w();
            com.koushikdutta.ion.Ion.with(lookView)
                    .placeholder(R.drawable.placeholder_tag)
                    .error(R.drawable.placeholder_tag)
                    .centerCrop()
                    .load(imageInfo.getUrl());
        } else {
            com.koushikdutta.ion.Ion.with(lookView)
                    .placeholder(R.drawable.placeholder_tag)
                    .error(R.drawable.placeholder_tag)
                    .load((String)null); // clean image
        }
    }

    private void bindFollow(FeatureItem feature) {
        Action follow = null;
        if (feature instanceof TagInfo2) {
            follow = ((TagInfo2) feature).getActions().getFollow();
        }
        else if (feature instanceof User) {
            follow = ((User) feature).getActions().getFollow();
        }
        // When the feature is neither TagInfo2 nor User, or has no follow action, the toggle keeps
        // its previous state.
        if (follow != null) {
            followButton.setChecked(follow.isDone());
        }
    }


    private class FollowListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Reports only while reportChanges is true, that is, outside bind.
            if (followListener != null && reportChanges) {
                followListener.onFeatureChecked(isChecked, section.getItem());
            }
        }

    }
}
