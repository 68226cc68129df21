/*
 * Composes a tip for a look, either as plain text or, once a URL has been scraped, as a suggestion
 * card shown by TipSuggestionView. URLs come from three places: the clipboard, checked in onStart
 * and offered in a banner; text typed into the comment box; and the result of SearchLinkActivity.
 * Each goes through scrapeUrl, whose ScrapeResultListener stores the TipSuggestion and binds it to
 * the view. tipSuggestion is the shared state: it hides the banner, enables the Next item, and
 * decides in postTip whether the tip is built from the view. postTip returns the tip, look and
 * garment to the caller as the activity result.
 */
package com.selvezo.android.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.selvezo.android.app.R;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.TipSuggestion;
import com.selvezo.android.app.request.ScrapeUrlRequest;
import com.selvezo.android.app.response.ScrapeUrlResponse;
import com.selvezo.android.app.view.TipSuggestionView;

import java.util.Map;

public class TipActivity extends BaseActivity implements TipSuggestionView.SuggestionListener {
    private Garment2 garment;
    private Look2 look;
    private EditText commentInput;
    private String sessionKey;
    private View discardButton;
    private String clipboardUrl;
    private TipSuggestionView suggestionView;
    private ScrapeUrlRequest scrapeRequest;
    /**
     * Holds the last URL found in typed text; it starts empty so the first detected URL always
     * differs and gets scraped.
     */
    private String lastScrapedUrl = "";
    private TipSuggestion tipSuggestion;
    private TextView urlBannerText;
    private View urlBanner;
    private View applyContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenMode(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_reply);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only reads the garment and look extras; it must run before anything here that uses look.
        readIntentExtras();

        sessionKey = SessionManager.getInstance().getAccessToken();

        commentInput = (EditText) findViewById(R.id.editText);
        commentInput.setHint(Html.fromHtml(getString(R.string.hint_tip)));
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard saves at once; returning false leaves the default
                // editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        && (!TextUtils.isEmpty(commentInput.getText()) || tipSuggestion != null)) {
                    postTip();
                }
                return false;
            }
        });
        // Every edit refreshes the menu and may trigger a scrape; see UrlTextWatcher.
        commentInput.addTextChangedListener(new UrlTextWatcher());

        suggestionView = (TipSuggestionView) findViewById(R.id.tipSuggestionView);
        suggestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchLink();
            }
        });

        setScreenTitle(getString(R.string.post_a_tip));

        urlBannerText = (TextView) findViewById(R.id.urlClipboardTextView);
        urlBanner = findViewById(R.id.urlClipboardBanner);
        applyContainer = findViewById(R.id.applyContainer);
        discardButton = findViewById(R.id.discardButton);

        ((Button) findViewById(R.id.searchButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchLink();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so a URL copied in another app while this one was in the background
        // is offered on return.
        offerClipboardUrl();
    }

    // Offers the URL found on the clipboard unless a suggestion is already shown
    private void offerClipboardUrl() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();

        if (clipData != null) {
            // Each item overwrites clipboardUrl, so the last item wins, and it becomes null if
            // that item has no URL; with no clip at all the previous value is kept.
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                String string = item.coerceToText(this).toString();

                clipboardUrl = findUrl(string);
            }
        }

        // The banner stays hidden while a suggestion is shown, even if the clipboard holds a URL.
        if (clipboardUrl == null || tipSuggestion != null) {
            urlBanner.setVisibility(View.GONE);
        } else {
            urlBannerText.setText(clipboardUrl);
            urlBanner.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on each call; the apply handler reads clipboardUrl when
        // clicked, not when attached.
        applyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlBanner.setVisibility(View.GONE);
                scrapeUrl(clipboardUrl);
            }
        });

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlBanner.setVisibility(View.GONE);
            }
        });
    }

    private void scrapeUrl(final String url) {
        if (scrapeRequest != null) {
            scrapeRequest.cancel();
        }

        suggestionView.setLoading(true);
        scrapeRequest = new ScrapeUrlRequest(url, sessionKey);

        // Hands the request and a new ScrapeResultListener to getSpiceManager(); the listener
        // updates the view when a response or failure arrives.
        getSpiceManager().execute(scrapeRequest, new ScrapeResultListener());
        setProgressVisible(true);
    }

    private void readIntentExtras() {
        garment = getIntent().getParcelableExtra("EXTRA_GARMENT");
        look = getIntent().getParcelableExtra("EXTRA_LOOK");
    }

    /**
     * Only EXTRA_LOOK is put here, so garment stays null and postTip takes the branch that tracks
     * the look id alone.
     */
    public static void launchForResult(int requestCode, Fragment fromFragment,
            Look2 look) {
        final Intent i = new Intent(fromFragment.getActivity(), TipActivity.class);
        i.putExtra("EXTRA_LOOK", look);

        fromFragment.startActivityForResult(i, requestCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reply, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Next is enabled when there is any text or a scraped suggestion; UrlTextWatcher and
        // ScrapeResultListener call invalidateOptionsMenu so this is checked again.
        menu.findItem(R.id.next).setEnabled(!TextUtils.isEmpty(commentInput.getText()) || tipSuggestion != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
        case R.id.next:
            postTip();
            break;
        default:
            consume = super.onOptionsItemSelected(item);
        }

        return consume;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1006 is the request code openSearchLink passes to SearchLinkActivity; the returned data
        // URI is scraped just like a typed URL.
        if (requestCode == 1006 && resultCode == RESULT_OK && data.getData() != null) {
            scrapeUrl(data.getData().toString());
        }

        // 1007 comes from the image chooser started in onClick; only the thumbnail URL is applied
        // to the suggestion view.
        if (requestCode == 1007 && resultCode == RESULT_OK) {
            suggestionView.setImageUrl(TipChooseImageActivity.getThumbUrl(data));
        }
    }

    private void openSearchLink() {
        SearchLinkActivity.launch(this, look, tipSuggestion, 1006);
    }

    @Override
    public String getScreenName() {
        return "tip/compose";
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        Map<String, String> params = super.getAnalyticsParams();
        // look must be set, since getId is called without a null check.
        params.put("id", look.getId());
        return params;
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    void postTip() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("PostTip");

        SessionManager sessionManager = SessionManager.getInstance();
        boolean frameDisabled = false;
        Tip2 tip;

        // Without a suggestion the tip is just the typed text; with one, the view builds the tip
        // and the URL is stripped from the comment.
        if (tipSuggestion == null || suggestionView == null) {
            tip = new Tip2();
            if (commentInput.getText() != null) {
                tip.setComment(commentInput.getText().toString());
            }
        } else {
            tip = suggestionView.buildTip();
            setCommentWithoutUrl(tip);
            frameDisabled = tipSuggestion.isFrame_disabled();
        }

        // The poster is always the session user, whichever branch built the tip.
        tip.setPoster(sessionManager.getUser());

        final Intent i = new Intent();
        i.putExtra("EXTRA_GARMENT", garment);
        i.putExtra("EXTRA_LOOK", look);
        i.putExtra("EXTRA_TIP", tip);
        i.putExtra("EXTRA_FRAME_DISABLED", frameDisabled);

        // The tracked label and value differ: with a garment, look id 42 and type "top" give
        // "42:top" and 1; without one, just "42" and 0.
        if (garment != null) {
            trackEvent("tip", "tip", look.getId() + ":" + garment.getType(), 1L);
        } else {
            trackEvent("tip", "tip", look.getId(), 0L);
        }

        // The result is set before finish so the caller's onActivityResult receives the tip, look,
        // garment and frame flag.
        setResult(RESULT_OK, i);

        hideKeyboard();

        finish();
    }

    private void setCommentWithoutUrl(Tip2 tip) {
        if (commentInput.getText() != null) {
            String comment = commentInput.getText().toString();

            String url = extractUrl(commentInput.getText());

            if (url != null) {
                comment = comment.replace(url, "");
            }

            tip.setComment(comment);
        }
    }

    private class UrlTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Refreshes the menu so onPrepareOptionsMenu checks again whether Next is enabled.
            invalidateOptionsMenu();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String url = extractUrl(editable);
            if (url != null) {
                onUrlDetected(url);
            }
        }

        private void onUrlDetected(String url) {
            // Skips a URL that was already scraped, so edits elsewhere in the text don't send the
            // same request again.
            if (!url.equals(lastScrapedUrl)) {
                lastScrapedUrl = url;

                scrapeUrl(lastScrapedUrl);
            }
        }
    }

    private static String extractUrl(Editable editable) {
        return findUrl(editable.toString());
    }

    // Returns the first http:// (else https://) URL up to the next space, or null
    private static String findUrl(String text) {
        String url;
        if (text.contains("http://")) {
            url = text.substring(text.indexOf("http://"));

            // Only a space ends the URL, so a newline or tab stays in it; with no space, the rest
            // of the text is taken.
            if (url.contains(" ")) {
                url = url.substring(0, url.indexOf(" "));
            }
        } else if (text.contains("https://")) {
            url = text.substring(text.indexOf("https://"));

            if (url.contains(" ")) {
                url = url.substring(0, url.indexOf(" "));
            }
        } else {
            url = null;
        }

        return url;
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    /**
     * Callbacks for scrapeUrl; both paths clear the loading state, hide the clipboard banner and
     * refresh the menu.
     */
    private class ScrapeResultListener implements com.octo.android.robospice.request.listener.RequestListener<ScrapeUrlResponse> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure is acted on unless the request was cancelled; a cancelled request leaves
            // the UI to the request that replaced it.
            if (!(spiceException instanceof RequestCancelledException)) {
                setProgressVisible(false);

                suggestionView.setLoading(false);
                urlBanner.setVisibility(View.GONE);

                invalidateOptionsMenu();
            }
        }

        @Override
        public void onRequestSuccess(ScrapeUrlResponse scrapeUrlResponse) {
            setProgressVisible(false);

            // Replaces any earlier suggestion; onPrepareOptionsMenu, offerClipboardUrl and postTip all
            // read this state.
            tipSuggestion = scrapeUrlResponse.getData();

            suggestionView.bind(tipSuggestion, TipActivity.this);

            suggestionView.setLoading(false);
            urlBanner.setVisibility(View.GONE);

            invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View v) {
        // A TipSuggestionView listener callback; it opens the image chooser with request code 1007
        // and uses v as the shared element.
        TipChooseImageActivity.launch(this, 1007, tipSuggestion, v);
    }

    @Override
    public void onClear(View view) {
        // Clearing the suggestion lets offerClipboardUrl show the clipboard banner again if a URL is
        // still on the clipboard.
        tipSuggestion = null;
        offerClipboardUrl();
        invalidateOptionsMenu();
    }
}
