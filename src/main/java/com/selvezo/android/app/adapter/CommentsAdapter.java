/*
 * Binds Reply2 comments to reply cells using the view-holder pattern. A ReplyViewHolder is built
 * once for each inflated row, stored in the row's tag, and rebound to a new item whenever the row
 * is recycled. The TipListener given to the constructor is handed to every holder, so each row's
 * actions report back to it.
 */
package com.selvezo.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selvezo.android.app.R;
import com.selvezo.android.app.listener.TipListener;
import com.selvezo.android.app.model.Reply2;
import com.selvezo.android.app.view.cell.ReplyViewHolder;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Reply2> {
    private final TipListener commentActions;

    public CommentsAdapter(Context context, TipListener commentActions, List<Reply2> comments) {
        // The -1 resource is never used, because getView inflates the reply cell itself.
        super(context, -1, comments);
        this.commentActions = commentActions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_cell_reply, parent, false);
            viewHolder = new ReplyViewHolder(getContext(), (ViewGroup) convertView, commentActions);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries a ReplyViewHolder tag, because every row is inflated
            // and tagged in the branch above.
            viewHolder = (ReplyViewHolder) convertView.getTag();
        }

        viewHolder.bind(getItem(position));
        return convertView;
    }
}
