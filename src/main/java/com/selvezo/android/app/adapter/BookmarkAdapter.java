/*
 * Renders bookmarks as single TextView rows showing each bookmark's name. It inflates the bookmark
 * search-tip cell itself, both for the closed selected view and for the drop-down list. Drop-down
 * rows get grey read-notification text on the action bar grey, while the closed view only gets a
 * transparent background.
 */
package com.selvezo.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.Bookmark;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<Bookmark> {
    public BookmarkAdapter(Context context, List<Bookmark> bookmarks) {
        // Resource id -1 is never used, because both view methods inflate their own layout instead
        // of relying on ArrayAdapter's default views.
        super(context, -1, bookmarks);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, so the cell layout's root element must be
        // a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cell_search_tip_bookmark, parent, false);
        }

        if (view != null) {
            view.setText(getItem(position).getName());
            view.setTextColor(getContext().getResources().getColor(R.color.grey_notif_read_text));
            view.setBackgroundColor(getContext().getResources().getColor(R.color.grayActionBar));
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cell_search_tip_bookmark, parent, false);
        }

        if (view != null) {
            // getItem must return a non-null bookmark at this position, since its name is read
            // without a check.
            view.setText(getItem(position).getName());
            view.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }

        return view;
    }
}
