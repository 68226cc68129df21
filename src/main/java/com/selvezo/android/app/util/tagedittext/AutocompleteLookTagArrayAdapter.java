/*
 * ArrayAdapter over a tag suggestion list owned by the caller; it draws each name with the current
 * filter text in bold. The same list instance goes to the superclass and is kept in tags, so
 * changes the owner makes show after notifyDataSetChanged. Filtering is delegated to a
 * TagAutocompleteFilter built with this adapter. setFilterText must have been called before rows
 * are drawn, because highlightMatch reads filterText.
 */
package com.selvezo.android.app.util.tagedittext;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.TagAutoCompletionItem;

import java.util.ArrayList;

public class AutocompleteLookTagArrayAdapter extends ArrayAdapter<TagAutoCompletionItem> {

    private final Filter filter;
    /**
     * Same instance handed to the superclass, returned live by getTags.
     */
    private final ArrayList<TagAutoCompletionItem> tags;
    /**
     * Null until setFilterText is called.
     */
    private String filterText;

    @Override
    public Filter getFilter() {
        return filter;
    }

    public AutocompleteLookTagArrayAdapter(Context context, ArrayList<TagAutoCompletionItem> tags) {
        super(context, 0, tags);

        this.filter = new TagAutocompleteFilter(context, this);
        this.tags = tags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        if (convertView == null) {
            tv = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.view_cell_autocomplete_garment, parent, false);
        } else {
            tv = (TextView) convertView;
        }

        // set the list item value
        String itemText = this.getItem(position).getName();
        if (tv != null) {
            tv.setText(highlightMatch(itemText));
        }

        return tv;
    }

    /**
     * Unlike the search adapter there is no length guard, so both the name and filterText need at
     * least one character for substring(0, 1).
     */
    private Spanned highlightMatch(String text) {
        String formattedText;
        String escapedFilter = TextUtils.htmlEncode(filterText);
        text = TextUtils.htmlEncode(text);
        String first = text.substring(0, 1);
        String last = text.substring(1);
        // Example: "denim jacket" with filter "jac" becomes "Denim jacket", then "Denim
        // <strong>jac</strong>ket"; the capitalized pass looks for "Jac" and finds nothing.
        last = first.toUpperCase() + last;
        formattedText = last.replace(escapedFilter, "<strong>" + escapedFilter + "</strong>");

        first = escapedFilter.substring(0, 1);
        last = escapedFilter.substring(1);
        last = first.toUpperCase() + last;

        formattedText = formattedText.replace(last, "<strong>" + last + "</strong>");
        return Html.fromHtml(formattedText);
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<TagAutoCompletionItem> getTags() {
        return tags;
    }

}
