/*
 * Gives every RecyclerView item the same spacing on its left and bottom edges only; the top and
 * right offsets stay zero.
 */
package com.selvezo.android.app.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item spacing for {@link RecyclerView} implemented as
 * {@link RecyclerView.ItemDecoration}.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView applies these offsets in pixels.
        outRect.left = spacing;
        outRect.bottom = spacing;
    }
}
