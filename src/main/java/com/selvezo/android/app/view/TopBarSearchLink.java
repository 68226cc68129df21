/*
 * This action-bar row holds a bookmark spinner and a bookmark toggle. Spinner selections are
 * forwarded to the navigation listener, except the first selection callback, which is dropped.
 * Toggle changes pass through BookmarkCheckListener, which forwards them to a replaceable delegate
 * unless suppressed. setCurrentPageIsBookmark suppresses around setChecked, so the delegate hears
 * only user changes.
 */
package com.selvezo.android.app.view;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.BookmarkAdapter;
import com.selvezo.android.app.util.DisplayUtils;

/**
 * Action bar with a bookmark spinner and a bookmark toggle whose programmatic changes are not
 * reported.
 */
public class TopBarSearchLink extends LinearLayout {

  private final BookmarkCheckListener bookmarkListener = new BookmarkCheckListener();
  private Spinner spinner;
  private ToggleButton bookmarkToggle;
  /**
   * This is cleared by the first onItemSelected and never set again, so binding a second adapter
   * skips nothing.
   */
  private boolean skipNextSelection = true;

  public TopBarSearchLink(Context context) {
    super(context);
    initView();
  }

  public TopBarSearchLink(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    // The row fills the parent's width with a fixed height of 48 dp.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(48, getContext())));
    setGravity(Gravity.CENTER_VERTICAL);
    inflate(getContext(), R.layout.actionbar_bookmark_layout, this);

    spinner = (Spinner) findViewById(R.id.spinner);
    bookmarkToggle = (ToggleButton) findViewById(R.id.bookmarkToggleButton);
    // This listener is installed once; outside code changes only its delegate through
    // setOnBookmarkStatusChanged.
    bookmarkToggle.setOnCheckedChangeListener(bookmarkListener);
  }

  public void bindAdapter(final BookmarkAdapter adapter, final ActionBar.OnNavigationListener listener) {
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                                 final long id) {
        if (!skipNextSelection) {
          // The listener passed to bindAdapter must be non-null, or the first forwarded selection
          // throws.
          listener.onNavigationItemSelected(position, id);
        }
        // only the first selection callback is ignored
        skipNextSelection = false;
      }

      @Override
      public void onNothingSelected(final AdapterView<?> parent) {

      }
    });
  }

  public void setOnBookmarkStatusChanged(CompoundButton.OnCheckedChangeListener listener) {
    this.bookmarkListener.setDelegate(listener);
  }

  private class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {

    private CompoundButton.OnCheckedChangeListener delegate;

    private boolean suppressed = false;

    public void setDelegate(CompoundButton.OnCheckedChangeListener delegate) {
      this.delegate = delegate;
    }

    public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
      // Changes are dropped while suppressed or when no delegate has been set.
      if (!suppressed && delegate != null) {
        delegate.onCheckedChanged(compoundButton, isChecked);
      }
    }
  }

  public void setCurrentPageIsBookmark(boolean isBookmarked) {
    // setChecked notifies the listener synchronously, so the flag is already set when
    // onCheckedChanged runs and is cleared just afterwards.
    bookmarkListener.setSuppressed(true);
    bookmarkToggle.setChecked(isBookmarked);
    bookmarkListener.setSuppressed(false);
  }
}
