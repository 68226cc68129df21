/*
 * Shows an in-app browser for finding a link for a look, and returns the chosen page URL to the
 * caller as the activity result. The bookmark list is the four built-in entries followed by the
 * user's saved ones from SessionManager. Each add or remove edits savedBookmarks, persists it,
 * rebuilds the combined list with rebuildBookmarks, then notifies the adapter. The top bar's checkbox is
 * kept in step with whether the current page matches a bookmark, refreshed on bookmark navigation
 * and on every progress change. onCreate builds the bookmarks before setupWebView loads the first
 * one, and creates topBar before the web view's callbacks use it.
 */
package com.selvezo.android.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.BookmarkAdapter;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.dialog.SearchLinkTutorialDialog;
import com.selvezo.android.app.model.Bookmark;
import com.selvezo.android.app.model.ImgSource;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TipSuggestion;
import com.selvezo.android.app.util.AppPreferences;
import com.selvezo.android.app.util.UserAgentUtils;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.TopBarSearchLink;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchLinkActivity extends BaseActivity {

    private WebView webView;

    /**
     * Set from EXTRA_URL; when null, the web view starts at the first bookmark.
     */
    private String           initialUrl;  // optional
    private BookmarkAdapter  bookmarkAdapter;
    private ProgressBar      progressBar;
    /**
     * The single list instance the adapter holds; rebuildBookmarks only clears and refills it.
     */
    private final ArrayList<Bookmark>  bookmarks        = new ArrayList<Bookmark>();
    private ArrayList<Bookmark>  defaultBookmarks = null;
    private List<Bookmark>       savedBookmarks   = null;
    private TopBarSearchLink topBar;

    /**
     * The look is always attached because the first built-in bookmark is derived from it. A tip's
     * canonical URL becomes the start page only when a tip is given. The result comes back to the
     * caller under requestCode.
     */
    public static void launch(Activity activity, Look2 look, TipSuggestion tip, int requestCode) {
        Intent intent = new Intent(activity, SearchLinkActivity.class);
        intent.putExtra("LOOK_EXTRA", look);
        if (tip != null) {
            intent.putExtra("EXTRA_URL", tip.getCanonical_url());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("EXTRA_URL")) {
            initialUrl = getIntent().getStringExtra("EXTRA_URL");
        }

        // Defaults and saved bookmarks must both be loaded before rebuildBookmarks merges them, and
        // before setupWebView reads bookmarks.get(0).
        initDefaultBookmarks();
        loadSavedBookmarks();
        rebuildBookmarks();

        setContentView(R.layout.activity_search_link);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setUpTopBar();
        findProgressBar();
        setupWebView();
        showPromptIfNeeded(savedInstanceState);
    }

    @Override
    public String getScreenName() {
        return "tip/search";
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    /**
     * The found item's custom action view gets its own click listener, because clicks on an action
     * view do not reach onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_link, menu);

        MenuItem foundMenuItem = menu.findItem(R.id.found);
        if (foundMenuItem != null) {
            View currentItemView = MenuItemCompat.getActionView(foundMenuItem);
            if (currentItemView != null) {
                currentItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmFoundInPage();
                    }
                });
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home cancels the search and returns no URL, the same as cancelFoundInPage.
            case android.R.id.home:
                cancelFoundInPage();
                return true;
            case R.id.found:
                confirmFoundInPage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates the top bar via installTopBar, then binds the bookmark drop-down and the bookmark
     * checkbox. Choosing an entry loads its URL and refreshes the checkbox. Toggling the checkbox
     * adds or removes the current page.
     */
    private void setUpTopBar() {
        installTopBar();

        bookmarkAdapter = new BookmarkAdapter(this, bookmarks);
        topBar.bindAdapter(bookmarkAdapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int i, long l) {
                webView.loadUrl(bookmarkAdapter.getItem(i).getUrl());
                topBar.setCurrentPageIsBookmark(isCurrentPageBookmarked());
                return true;
            }
        });
        topBar.setOnBookmarkStatusChanged(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                if (isChecked) {
                    addCurrentBookmark();
                } else {
                    removeCurrentBookmark();
                }
            }
        });
    }

    /**
     * Installs a new TopBarSearchLink as the action bar's custom view; topBar is
     * null until this runs.
     */
    private void installTopBar() {
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        topBar = new TopBarSearchLink(this);
        bar.setCustomView(topBar);
    }

    /**
     * A page counts as bookmarked when its original URL starts with any bookmark's URL, built-in
     * ones included, so deeper pages of a bookmarked site match too. It returns false while the
     * web view or its URL is null.
     */
    private boolean isCurrentPageBookmarked() {
        if (webView != null && webView.getOriginalUrl() != null) {
            for (Bookmark bookmark : bookmarks) {
                Log.d("SEARCH_LINK_ACTIVITY", "currentUrl: " + webView.getOriginalUrl());
                if (webView.getOriginalUrl().startsWith(bookmark.getUrl())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void loadSavedBookmarks() {
        savedBookmarks = SessionManager.getInstance().getBookmarks();
    }

    /**
     * The first entry is the reverse image search for the look, which is why the web view's
     * default start page depends on the look.
     */
    private void initDefaultBookmarks() {
        defaultBookmarks = new ArrayList<Bookmark>();
        defaultBookmarks.add(new Bookmark(getString(R.string.bookmarks_google_images), buildGoogleImageSearchUrl()));
        defaultBookmarks.add(new Bookmark(getString(R.string.bookmarks_google_com), "http://google.com"));
        defaultBookmarks.add(new Bookmark(getString(R.string.bookmarks_etsy), "http://m.etsy.com/search"));
        defaultBookmarks.add(new Bookmark(getString(R.string.bookmarks_ebay), "http://m.ebay.com"));
    }

    /**
     * Defaults come first and saved entries follow, so adapter positions 0 to 3 are always the
     * built-in bookmarks.
     */
    void rebuildBookmarks() {
        bookmarks.clear();
        bookmarks.addAll(defaultBookmarks);
        bookmarks.addAll(savedBookmarks);
    }

    /**
     * Builds the image search query from the original image's width, height and URL-encoded
     * address. It returns null when no look was passed or encoding fails.
     */
    private String buildGoogleImageSearchUrl() {

        Look2 look = getIntent().getParcelableExtra("LOOK_EXTRA");
        if (look != null) {

            try {
                ImgSource source = look.getImages().getOriginal();

                int width = source.getWidth();
                int height = source.getHeight();
                String encodedImageUrl = URLEncoder.encode(source.getUrl(), "utf-8");

                return "https://www.google.com/searchbyimage?biw=" + width +
                        "&bih="  + height +
                        "&site=search&image_url=" + encodedImageUrl;
            } catch (UnsupportedEncodingException e) {
                Analytics.logError("SEARCH_LINK_ACTIVITY", "URL COULD NOT BE ENCODED", e);
                return null;
            }



        }
        return null;

    }

    private void findProgressBar() {
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    /**
     * JavaScript is enabled, every page start is tracked with its URL, and progress drives both
     * the bar and the checkbox.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                trackEvent("tip", "search", url, 1);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Re-shows a hidden bar when a new load reports progress below 100; at 100 it is
                // hidden again.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                // Refreshed on each progress step because the original URL can change during
                // redirects.
                topBar.setCurrentPageIsBookmark(isCurrentPageBookmarked());
            }
        });

        // Applied before the first loadUrl so even the start page gets the extended user agent.
        UserAgentUtils.appendUserAgent(webView, this);

        if (initialUrl != null) {
            webView.loadUrl(initialUrl);
        } else {
            webView.loadUrl(bookmarks.get(0).getUrl());
        }
    }

    private void saveBookmarks() {
        SessionManager.getInstance().setBookmarks(savedBookmarks);
    }

    /**
     * Only a fresh creation can show the tutorial, and only when the preference call returns
     * false.
     */
    private void showPromptIfNeeded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }

        boolean tutorialShown = AppPreferences.getInstance().checkAndMarkWebSearchTutorialShown();
        if (!tutorialShown) {
            SearchLinkTutorialDialog dialog = new SearchLinkTutorialDialog();
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Saves the current URL with the page title. A null URL is ignored, so nothing is added while
     * no page has loaded.
     */
    private void addCurrentBookmark() {
        if (webView != null) {
            String url = webView.getUrl();
            String title = webView.getTitle();

            if (url != null) {
                trackEvent("tip", "bookmark", url, 1);
                savedBookmarks.add(new Bookmark(title, url));
                saveBookmarks();
                rebuildBookmarks();
                bookmarkAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike the prefix test used for the checkbox, this needs an exact URL match and looks only
     * in saved bookmarks, so built-in entries can never be removed. If several entries match, the
     * last one is removed. When none matches, an error event is tracked.
     */
    private void removeCurrentBookmark() {
        Bookmark bookmarkToRemove = null;
        String currentUrl = webView.getUrl();

        for (Bookmark info : savedBookmarks) {
            if (info.getUrl().equals(currentUrl)) {
                bookmarkToRemove = info;
            }
        }

        if (bookmarkToRemove != null) {
            String url = bookmarkToRemove.getUrl() != null ? bookmarkToRemove.getUrl() : "";
            trackEvent("tip", "bookmark", url, 0);
            savedBookmarks.remove(bookmarkToRemove);
            saveBookmarks();
            rebuildBookmarks();
            bookmarkAdapter.notifyDataSetChanged();
        } else {
            trackEvent("tip", "bookmark", "error removing bookmark", 1);
        }
    }

    /**
     * Reports the cancel with value 0 and finishes without any result data.
     */
    private void cancelFoundInPage() {
        String url = webView != null ? webView.getUrl() : "";
        trackEvent("tip", "foundInPage", url, 0);

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns the current URL as the intent's data with RESULT_OK and tracks it with value 1.
     */
    private void confirmFoundInPage() {
        Intent intent = new Intent();
        String url = webView != null && webView.getUrl() != null ? webView.getUrl() : "";
        intent.setData(Uri.parse(url));

        setResult(RESULT_OK, intent);
        trackEvent("tip", "foundInPage", url, 1);

        finish();
    }
}
