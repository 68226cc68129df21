/*
 * Runs the search screen: a search box with a suggestion drop-down sits in the action bar, above
 * either a browse fragment or a tabbed pager of result pages. Typing at least two characters
 * fetches mixed suggestions while the browse fragment shows, or re-runs the search on the current
 * tab while results show. Submitting, picking a suggestion, switching tabs and restoring all end
 * in searchInPage, which hands the current text to the page fragment through SearchListener. Which
 * mode is active is read only from the visibility of searchResultContainer, and that flag is kept
 * in BundleCache across recreation. onCreate must install the action bar layout before findViews,
 * and create the suggestion adapter before anything toggles the mode.
 */
package com.selvezo.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.viewpagerindicator.TabPageIndicator;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.BaseFragment;
import com.selvezo.android.app.fragment.BrowseFragment;
import com.selvezo.android.app.fragment.search.BrandSearchFragment;
import com.selvezo.android.app.fragment.search.LooksSearchFragment;
import com.selvezo.android.app.fragment.search.TagSearchFragment;
import com.selvezo.android.app.fragment.search.UserSearchFragment;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.MixedSearchResults;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.request.MixedSearchRequest;
import com.selvezo.android.app.request.SearchPopularRequest;
import com.selvezo.android.app.response.MixedSearchResponse;
import com.selvezo.android.app.response.SearchPopularResponse;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.util.search.AutocompleteSearchArrayAdapter;
import com.selvezo.android.app.util.search.InstantAutoComplete;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    /**
     * Key for the results-mode flag inside the bundle that is kept in BundleCache under
     * "SEARCH_ACTIVITY".
     */
    private static final String EXTRA_SHOWING_SEARCH_RESULTS = "EXTRA_SHOWING_SEARCH_RESULTS";

    private InstantAutoComplete searchInput;

    private ViewPager            viewPager;
    private TabPageIndicator     tabIndicator;
    private View                 progressBar;
    private SearchPagerAdapter   pagerAdapter;
    private AutocompleteSearchArrayAdapter suggestionAdapter;
    /**
     * Last mixed suggestion payload received by loadMixedResults; it is passed on to the
     * suggestion adapter.
     */
    private MixedSearchResults   mixedResults;

    /**
     * Replaced in onCreate by the SessionManager history list; addRecentSearch edits it in place
     * and then asks SessionManager to save.
     */
    private List<String> recentSearches = new ArrayList<String>();
    /**
     * loadPopularSearches refills this list in place rather than reassigning it, because this same
     * instance was handed to the suggestion adapter.
     */
    private List<String> popularSearches = new ArrayList<String>();


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the results-mode flag is kept, and it goes to BundleCache rather than into
        // outState.
        final Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOWING_SEARCH_RESULTS, isShowingSearchResults());
        BundleCache.getInstance().putBundle("SEARCH_ACTIVITY", bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle here is taken as the sign of a recreated activity; on a first launch
        // it is null.
        final Bundle bundle = BundleCache.getInstance().getBundleIfProvided("SEARCH_ACTIVITY", savedInstanceState);

        ensureSignedIn();
        setContentView(R.layout.activity_search);

        // Assigned before setupSearchInput so the suggestion adapter receives the session's
        // history list.
        recentSearches = SessionManager.getInstance().getSearchHistory();

        // A new BrowseFragment is handed to a transaction for fragmentContainer only on a first
        // launch, so a recreated activity does not get a second one.
        if (bundle == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, new BrowseFragment());
            transaction.commit();
        }

        // Setup the action bar
        setupActionBar();

        // Find the views
        findViews();

        setupViewPager();
        setupSearchInput();
        applyIntentQuery();

        // On recreation the saved mode is reapplied, and in results mode the current tab is
        // searched again with whatever text the input now holds.
        if (bundle != null) {
            boolean searchActive = bundle.getBoolean(EXTRA_SHOWING_SEARCH_RESULTS);
            setResultsVisible(searchActive);
            if (searchActive) {
                searchInPage(viewPager.getCurrentItem());
            }
        } else {
            // First launch: results show if the input already has text (for example from
            // applyIntentQuery), then popular terms are requested.
            updateModeFromInput();
            loadPopularSearches();
        }
    }

    /**
     * Fetches popular search terms for the current access token. On success it swaps the contents
     * of popularSearches and notifies the adapter so the drop-down shows them. Failures get only
     * BaseRequestListener's default handling.
     */
    private void loadPopularSearches() {
        final String accessToken = SessionManager.getInstance().getAccessToken();
        getSpiceManager().execute(new SearchPopularRequest(accessToken), SearchPopularRequest.getCacheKey(accessToken),
                86400000L, new BaseRequestListener<SearchPopularResponse>() {
                    @Override
                    public void onSuccess(SearchPopularResponse result) {
                        final List<String> response = result.getData().getList();
                        popularSearches.clear();
                        popularSearches.addAll(response);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Installs actionbar_search_layout as a custom view that fills the bar; findViews reads the
     * search input and progress bar from it, so this must run first.
     */
    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setCustomView(LayoutInflater.from(bar.getThemedContext()).inflate(R.layout.actionbar_search_layout, null),
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public String getScreenName() {
        return "search";
    }

    @Override
    public boolean shouldLockOrientation() {
        return false;
    }

    /**
     * The first back press only leaves results mode and closes the drop-down; the next one leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (isShowingSearchResults()) {
            setResultsVisible(false);
            searchInput.dismissDropDown();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isShowingSearchResults() {
        return findViewById(R.id.searchResultContainer).getVisibility() == View.VISIBLE;
    }

    /**
     * Chooses the mode from the input: non-empty text logs "SearchText" and shows the result pages,
     * and empty text shows the browse fragment. For example "ab" gives
     * results mode and "" gives browse mode.
     */
    private void updateModeFromInput() {
        String input = searchInput.getText().toString();
        boolean inputEmpty = TextUtils.isEmpty(input);

        if (!inputEmpty) {
            AppEventsLogger.newLogger(this).logEvent("SearchText");
        }

        setResultsVisible(!inputEmpty);
    }

    /**
     * Suggestion filtering is enabled only in browse mode. The two containers swap between VISIBLE
     * and INVISIBLE, so both keep their layout space.
     */
    private void setResultsVisible(boolean visible) {
        suggestionAdapter.setFilterEnabled(!visible);
        findViewById(R.id.searchResultContainer).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.fragmentContainer).setVisibility(!visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A deep link's last path segment becomes the query. setText fires the text watcher, so a term
     * of two or more characters also starts a mixed-results request.
     */
    private void applyIntentQuery() {
        if (getIntent().getData() != null) {
            String query = getIntent().getData().getLastPathSegment();
            searchInput.setText(query);
        }
    }

    private void setupSearchInput() {
        searchInput.setImeActionLabel(getString(R.string.search), 0);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // Nothing is requested below two characters. For example typing "a" only updates
                // the clear button, while "ab" triggers a request or a page search.
                if(input.length() >= 2){
                    if (isShowingSearchResults()) {
                        AppEventsLogger.newLogger(SearchActivity.this).logEvent("SearchText");
                        searchInPage(viewPager.getCurrentItem());
                    } else {
                        loadMixedResults();
                    }
                }
                // The clear control follows any non-empty text, even a single character that
                // triggers no search.
                searchInput.setClearEnabled(input.length() > 0);
            }
        });

        // Handles any IME action the same way. It searches the current tab, switches to results
        // mode, records the term and hides the drop-down and keyboard, and returning true consumes
        // the action.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                searchInPage(viewPager.getCurrentItem());
                updateModeFromInput() ;
                addRecentSearch(searchInput.getText().toString());
                searchInput.dismissDropDown();
                hideKeyboard();
                return true;
            }
        });

        // Both lists are passed by reference, so later in-place edits to either one reach the
        // drop-down once the adapter is notified.
        suggestionAdapter = new AutocompleteSearchArrayAdapter(recentSearches, popularSearches);
        searchInput.setAdapter(suggestionAdapter);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A suggestion can be a User, a TagInfo2 or a plain String term; its display text
                // is what gets recorded as a recent search.
                Object result = suggestionAdapter.getItem(position);
                String text = suggestionAdapter.getFilter().convertResultToString(result).toString();

                addRecentSearch(text);
                openResult(result);
                hideKeyboard();
            }

            // Users open UserActivity, with a brand or user event chosen by isBrand. Tags open
            // TagActivity. A plain term switches to results mode and searches the current tab with
            // the text the drop-down placed in the input. Any other type is ignored.
            private void openResult(Object result) {
                AppEventsLogger logger = AppEventsLogger.newLogger(SearchActivity.this);

                if (result instanceof User) {
                    boolean isUserBrand = ((User) result).isBrand();
                    logger.logEvent(isUserBrand ? "SearchBrand" : "SearchUser");
                    UserActivity.launch(SearchActivity.this, null, (User)result);
                } else if (result instanceof TagInfo2) {
                    logger.logEvent("SearchTag");
                    TagActivity.launch(SearchActivity.this, null, (TagInfo2)result);
                } else if (result instanceof String) {
                    updateModeFromInput();
                    searchInPage(viewPager.getCurrentItem());
                }
            }
        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box refilters with the current text, which together with threshold 0
                // reopens the recent and popular list even when the box is empty.
                suggestionAdapter.getFilter().filter(searchInput.getEditableText().toString());
            }
        });
        // A threshold of 0 lets the drop-down appear with no text typed.
        searchInput.setThreshold(0);
    }

    /**
     * Moves the term to the front without duplicates and ignores empty text. For example ["b","a"]
     * plus "a" gives ["a","b"]. The list has no size limit here.
     */
    private void addRecentSearch(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (recentSearches.contains(text)) {
                recentSearches.remove(text);
            }
            recentSearches.add(0, text);
            SessionManager.getInstance().save();
        }
    }

    /**
     * Shows the spinner and requests mixed suggestions for the current text, with the text itself
     * as the cache key. Success stores the results and passes them to the adapter. Both success
     * and failure hide the spinner.
     */
    private void loadMixedResults() {
        final String accessToken = SessionManager.getInstance().getAccessToken();
        progressBar.setVisibility(View.VISIBLE);

        String input = searchInput.getText().toString();
        getSpiceManager().execute(new MixedSearchRequest(input, accessToken), MixedSearchRequest.getCacheKey(input),
                60000L, new BaseRequestListener<MixedSearchResponse>() {
                    @Override
                    public void onSuccess(MixedSearchResponse result) {
                        mixedResults = result.getData();
                        suggestionAdapter.setResults(mixedResults);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void notifyFailure(int resId, ApiError error) {
                        super.notifyFailure(resId, error);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * Every page class must implement SearchListener, or this cast throws a ClassCastException.
     */
    void searchInPage(int position) {
        // Make sure the page fragment exists before handing it the search term
        final SearchListener fragment = (SearchListener) pagerAdapter.instantiateItem(viewPager, position);
        // Paired with instantiateItem as the PagerAdapter contract requires, so a newly created
        // page is committed before onSearch reaches it.
        pagerAdapter.finishUpdate(viewPager);
        fragment.onSearch(searchInput.getText().toString());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void setupViewPager() {

        pagerAdapter = new SearchPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // The listener's onPageSelected(position) callback defers searchInPage(position); the other two
        // callbacks do nothing.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) { }

            @Override
            public void onPageSelected(final int position) {
                // Posting lets the pager finish its current callback before the page fragment is
                // created or looked up.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        searchInPage(position);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });
    }

    /**
     * Needs setupActionBar to have installed the custom view. Without an action bar or custom
     * view, searchInput and progressBar stay null.
     */
    private void findViews() {
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        tabIndicator = (TabPageIndicator)findViewById(R.id.viewPagerTitleIndicator);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            View customView = bar.getCustomView();
            if (customView != null) {
                searchInput = (InstantAutoComplete)customView.findViewById(R.id.editText);
                progressBar = customView.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Builds result pages from registered fragment classes; the registration order fixes each
     * tab's position and title.
     */
    public class SearchPagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<Class <? extends BaseFragment>> pageClasses = new ArrayList<Class <? extends BaseFragment>>();
        private final Context context;

        public SearchPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;

            registerPageClasses();
        }

        /**
         * Creates the page reflectively with its no-argument constructor and passes the input text
         * current at that moment as EXTRA_SEARCH_TERM. If reflection fails it logs the error and
         * returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Class <? extends BaseFragment> pageClass = pageClasses.get(position);

            try {
                Bundle bundle = new Bundle();
                String searchTerm = searchInput.getText().toString();
                bundle.putString("EXTRA_SEARCH_TERM", searchTerm);
                BaseFragment fragment = pageClass.newInstance();
                fragment.setArguments(bundle);
                return fragment;
            } catch (IllegalAccessException e) {
                Analytics.logError("SEARCH_ACTIVITY", "IllegalAccessException", e);
            } catch (InstantiationException e) {
                Analytics.logError("SEARCH_ACTIVITY", "InstantiationException", e);
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageClasses.size();
        }

        /**
         * Positions 0 to 3 must match the order in registerPageClasses (looks, tags, users,
         * brands); any other position gets the "all" title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            int resId;
            switch (position) {
                case 0:
                    resId = R.string.looks;
                    break;
                case 1:
                    resId = R.string.tags;
                    break;
                case 2:
                    resId = R.string.users;
                    break;
                case 3:
                    resId = R.string.brands;
                    break;
                default:
                    resId = R.string.all;
                    break;
            }

            return context.getString(resId);
        }

        /**
         * The order here sets the tab positions that getPageTitle relies on.
         */
        private void registerPageClasses() {
            pageClasses.add(LooksSearchFragment.class);
            pageClasses.add(TagSearchFragment.class);
            pageClasses.add(UserSearchFragment.class);
            pageClasses.add(BrandSearchFragment.class);
        }
    }

    /**
     * Contract each result page must implement so searchInPage can hand it the current query.
     */
    public interface SearchListener {
        void onSearch(String input);
    }

}
