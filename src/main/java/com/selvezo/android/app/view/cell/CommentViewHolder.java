/*
 * Feed card holder that shows a single tip's comment text below the look content bound by its base
 * class.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.TipViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;

public class CommentViewHolder extends LookViewHolder2<TipViewHolderInfo> {

    private final TextView commentView;

    CommentViewHolder(View itemView, LookActionListener listener, boolean followCallbacks) {
        super(itemView, listener, followCallbacks);
        commentView = (TextView) itemView.findViewById(R.id.commentTextView);
    }

    @Override
    public void bind(TipViewHolderInfo item) {
        super.bind(item);
        // Bind comment
        final String comment = item.getTip().getComment();
        // getTip() is dereferenced without a null check, so every item bound here must carry a
        // tip.
        commentView.setText(comment);
    }

    /**
     * Inflates with the parent's context and does not attach the view, leaving that to the caller.
     */
    public static CommentViewHolder create(ViewGroup parent, LookActionListener listener, boolean followCallback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_look_comment, parent, false);
        return new CommentViewHolder(view, listener, followCallback);
    }
}
