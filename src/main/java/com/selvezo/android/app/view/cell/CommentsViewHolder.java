/*
 * Feed card holder that shows the comments of several tips in a fixed set of text views. The
 * constructor collects every child of the comments container as a slot, so the layout sets how
 * many comments can appear. Each bind fills the slots in tip order, makes them visible and hides
 * the slots left over, which undoes whatever an earlier bind of a recycled holder showed.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.TipsViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.Tip2;

import java.util.List;

public class CommentsViewHolder extends LookViewHolder2<TipsViewHolderInfo> {

    private final TextView[] commentViews;

    CommentsViewHolder(View itemView, LookActionListener listener, boolean followCallbacks) {
        super(itemView, listener, followCallbacks);
        ViewGroup container = (ViewGroup) itemView.findViewById(R.id.commentsContainer);
        // Slot count comes from the layout, and every child of the container must be a TextView or
        // the cast fails.
        commentViews = new TextView[container.getChildCount()];
        for (int i = 0; i < commentViews.length; i++) {
            commentViews[i] = (TextView) container.getChildAt(i);
        }
    }

    @Override
    public void bind(TipsViewHolderInfo item) {
        super.bind(item);
        List<Tip2> tips = item.getTips();
        // The fill loop stops at whichever runs out first: with 3 slots and 5 tips only the first
        // 3 comments show, and with 3 slots and 1 tip only slot 0 is filled.
        int tipCount = tips.size();
        // Bind comments
        for (int i = 0; i < commentViews.length && i < tipCount; i++) {
            final String comment = tips.get(i).getComment();
            commentViews[i].setText(comment);
            // Visibility is set again on every bind because an earlier bind may have hidden this
            // slot.
            commentViews[i].setVisibility(View.VISIBLE);
        }
        // Hide the unused views
        for (int i = tipCount; i < commentViews.length; i++) {
            // Hiding starts at tipCount, so 1 tip over 3 slots hides slots 1 and 2; when tips
            // outnumber slots this loop does not run.
            commentViews[i].setVisibility(View.GONE);
        }
    }

    public static CommentsViewHolder create(ViewGroup parent, LookActionListener listener, boolean followCallback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_look_comments, parent, false);
        return new CommentsViewHolder(view, listener, followCallback);
    }
}
