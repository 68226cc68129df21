/*
 * Backs a search autocomplete dropdown with one flat list that mixes section-header markers with
 * result objects: tags, users and brands for a search, or history and popular strings otherwise.
 * setResults rebuilds that list according to the enabled flag and whether results were given. With
 * results it records the search term and runs the filter, whose publishResults calls
 * notifyDataSetChanged on the UI thread. getView picks a header or entry layout from the view type
 * and bolds the term inside each label. The filter never narrows the list: it only reports the
 * current count, or swaps in history and popular when the constraint is empty.
 */
package com.selvezo.android.app.util.search;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.MixedSearchResults;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSearchArrayAdapter extends BaseAdapter implements Filterable {
    /**
     * Raw list holding SectionHeader markers next to TagInfo2, User or String entries;
     * getItemViewType and getLabel tell them apart by instanceof.
     */
    private final ArrayList items = new ArrayList();
    private final List<String> history;
    private final List<String> popular;
    private ResultFilter filter = new ResultFilter();
    /**
     * Read by highlightMatch; the constructor's setResults call sets it to "" before any row is
     * drawn.
     */
    private String term;
    private boolean enabled;

    public AutocompleteSearchArrayAdapter(List<String> history, List<String> popular) {
        this.history = history;
        this.popular = popular;

        // enabled is still false here, so this only empties items and sets term to "".
        setResults((MixedSearchResults) null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setResults(MixedSearchResults results) {
        // Three states: disabled gives an empty list, enabled without results gives history and
        // popular, and enabled with results gives tag, user and brand sections.
        if (enabled) {
            if (results != null) {
                items.clear();
                addSection(results.getTags(), "TAGS");
                addSection(results.getUsers(), "USERS");
                addSection(results.getBrands(), "BRANDS");

                term = results.getTerm();
                // some filtering to make sure the filter display refresh is sent
                getFilter().filter(term);
            } else {
                items.clear();
                addSection(history, "HISTORY");
                addSection(popular, "POPULAR");
                term = "";
            }
        } else {
            items.clear();
            term = "";
        }
    }

    private void addSection(List list, String header) {
        // A null or empty list adds nothing, so a header never appears without entries under it.
        if (list != null && list.size() > 0) {
            items.add(new SectionHeader(header));
            items.addAll(list);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView as-is is sound only because getViewTypeCount reports two types, so a
        // recycled view always has the layout matching its type.
        TextView tv = null;
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_cell_autocomplete_header, parent, false);
            } else {
                tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_cell_autocomplete_garment, parent, false);
            }

        } else {
            tv = (TextView) convertView;
        }

        // set the list item value
        String itemText = getLabel(getItem(position), true);
        if (tv != null) {
            tv.setText(highlightMatch(itemText));
        }

        return tv;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof SectionHeader ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private Spanned highlightMatch(String text) {
        String formattedText;
        // Labels or terms shorter than two characters are shown HTML-escaped but without bold.
        if (text.length() > 1 && term.length() > 1) {
            String escapedTerm = TextUtils.htmlEncode(term);
            text = TextUtils.htmlEncode(text);
            String first = text.substring(0, 1);
            String last = text.substring(1);
            // The label's first letter is upper-cased, e.g. "jeans" becomes "Jeans"; a term "je"
            // then misses in the exact-case replace below.
            last = first.toUpperCase() + last;
            formattedText = last.replace(escapedTerm, "<strong>" + escapedTerm + "</strong>");

            first = escapedTerm.substring(0, 1);
            last = escapedTerm.substring(1);
            last = first.toUpperCase() + last;

            // Second pass with the term capitalized, so "Je" matches and "Jeans" becomes
            // "<strong>Je</strong>ans".
            formattedText = formattedText.replace(last, "<strong>" + last + "</strong>");
            return Html.fromHtml(formattedText);
        }
        return Html.fromHtml(TextUtils.htmlEncode(text));
    }

    /**
     * Disabling clears the list at once; enabling shows nothing new until the next setResults
     * call.
     */
    public void setFilterEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            setResults((MixedSearchResults) null);
        }
    }

    /**
     * With includeHeaders false a header maps to "", so choosing one writes an empty string into
     * the field.
     */
    private String getLabel(Object item, boolean includeHeaders) {
        if (item instanceof TagInfo2) {
            return ((TagInfo2) item).getName();
        }

        if (item instanceof User) {
            return ((User) item).getName();
        }

        if (item instanceof String) {
            return (String) item;
        }

        if (item instanceof SectionHeader && includeHeaders) {
            return ((SectionHeader) item).text;
        }

        return "";
    }

    private class ResultFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter worker thread; an empty constraint is handled in publishResults
            // on the UI thread.
            FilterResults filterResults = new FilterResults();
            // Only the count is reported; items is not touched on the worker thread.
            filterResults.count = getCount();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so items may be changed here before notifying.
            if (constraint != null && constraint.length() == 0) {
                // Yields history and popular while enabled, or an empty list while disabled.
                setResults((MixedSearchResults)null);
                results.count = getCount();
            }
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text written into the field when an entry is picked.
            return AutocompleteSearchArrayAdapter.this.getLabel(resultValue, false);
        }
    }

    /**
     * Marker object giving a header row its own view type.
     */
    private static class SectionHeader {
        public final String text;

        private SectionHeader(String text) {
            this.text = text;
        }
    }
}
