/*
 * Turns typed tag text into backend tag suggestions for AutocompleteLookTagArrayAdapter.
 * performFiltering fetches suggestions for the constraint and refills the adapter's own tag list
 * in place. publishResults then only asks the adapter to refresh, because the list it displays has
 * already been changed.
 */
package com.selvezo.android.app.util.tagedittext;

import android.content.Context;
import android.widget.Filter;

import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.TagAutoCompletionItem;
import com.selvezo.android.app.request.TagAutocompletionRequest;
import com.selvezo.android.app.response.TagAutoCompletionResponse;

import java.util.ArrayList;

class TagAutocompleteFilter extends Filter {
  private final AutocompleteLookTagArrayAdapter adapter;

  public TagAutocompleteFilter(Context context, AutocompleteLookTagArrayAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    // Runs on the Filter worker thread, so the results go into a new list and publishResults
    // puts them into the adapter's list. On a null constraint or any failure, the previous tags
    // are returned unchanged.
    ArrayList<TagAutoCompletionItem> tags = adapter.getTags();
    if (constraint != null) {
      try {
        TagAutoCompletionResponse tagAutoCompletionResponse = fetchSuggestions(constraint);
        // Stores the term returned in the response on the adapter before the list is replaced.
        adapter.setFilterText(tagAutoCompletionResponse.getData().getTerm());

        // Results from backend
        tags = new ArrayList<>(tagAutoCompletionResponse.getData().getTag_list());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return buildResults(tags);
  }

  private FilterResults buildResults(ArrayList<TagAutoCompletionItem> tags) {
    FilterResults results = new FilterResults();
    results.values = tags;
    results.count = tags.size();
    return results;
  }

  /**
   * Runs a blocking network request with the current access token; Filter calls performFiltering
   * off the main thread, which is where this is invoked.
   */
  private TagAutoCompletionResponse fetchSuggestions (CharSequence constraint) {
    SessionManager sessionManager = SessionManager.getInstance();
    String accessToken = sessionManager.getAccessToken();
    TagAutocompletionRequest tagAutocompletionRequest = new TagAutocompletionRequest(constraint.toString(), accessToken);
    return tagAutocompletionRequest.loadDataFromNetwork();
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void publishResults(CharSequence constraint, FilterResults results) {
    ArrayList<TagAutoCompletionItem> shown = adapter.getTags();
    if (results.values != shown) {
      shown.clear();
      shown.addAll((ArrayList<TagAutoCompletionItem>) results.values);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public CharSequence convertResultToString(Object resultValue) {
    return resultValue.toString();
  }
}
