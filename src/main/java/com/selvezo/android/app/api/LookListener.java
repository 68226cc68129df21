package com.selvezo.android.app.api;

import com.selvezo.android.app.model.Look2;

/**
 * Callbacks about one look on the look screen (its likes and its title).
 */
public interface LookListener {

    /**
     * The like count of the look was tapped: show who liked it.
     */
    void onLikesClicked(Look2 look);

    /**
     * The like toggle of a look changed; label is the picture URL (or an empty text) sent along
     * with the like.
     */
    void onLikeToggled(boolean checked, Look2 look, String label);

    /**
     * The title of the look was tapped.
     */
    void onTitleClick();
}
