/*
 * Shows one user's profile with a header bound to the User from the arguments, a custom action bar
 * title, and a ViewPager holding one FilterFragment per filter derived from that user. onCreate
 * reads the arguments and any cached content. When nothing is cached, onActivityCreated requests
 * the user through the spice manager, and UserResponseCallback then rebinds the header, rebuilds
 * the filters and tabs, returns to the saved tab and refreshes the menu. Follow changes from the
 * header or from the menu toggle update the follow Action, then refetch without the cache. A
 * successful profile edit reloads the user from the session.
 */
package com.selvezo.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.EditProfileActivity;
import com.selvezo.android.app.activity.FollowingActivity;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.activity.NotificationsActivity;
import com.selvezo.android.app.activity.UserTipListActivity;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.fragment.dialog.PointsDialog;
import com.selvezo.android.app.fragment.filter.FilterFragment;
import com.selvezo.android.app.fragment.filter.FilterInfo;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.UserContent;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.UserRequest;
import com.selvezo.android.app.response.UserResponse;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.ActionBarTitleViewUser;
import com.selvezo.android.app.view.SlidingTabLayout;
import com.selvezo.android.app.view.UserViewHolder;

import java.util.UUID;

/**
 * Profile screen for one user: a header, an action bar title and one pager tab per filter from
 * FilterInfo.getBrandOrUserFilters. Loaded content and the selected tab live in BundleCache under
 * this instance's cacheKey, and only that key goes into the saved-state bundle.
 */
public class UserFragment extends BaseFragment implements UserViewHolder.UserActionListener {

    private ViewPager viewPager;
    /**
     * Tab definitions: the pager's count, titles and pages all read this array, so it must be
     * replaced before notifyDataSetChanged is called.
     */
    private FilterInfo[] filters;
    private SlidingTabLayout tabLayout;
    private UserPagerAdapter pagerAdapter;
    private User user;
    /**
     * Index of the selected tab: set on page selection, saved, and reapplied by restorePage. It
     * stays 0 when nothing was cached.
     */
    private int filterPosition;
    private UserViewHolder headerView;
    /**
     * Result of the last successful UserRequest. While it is null, onActivityCreated fetches the
     * user and setupFollowToggle does nothing.
     */
    private UserContent userContent;
    private SessionManager session;
    /**
     * Passed on to the header view; newInstance stores an empty string instead of null.
     */
    private String bitmapKey;
    /**
     * Names this instance's entry in BundleCache so a recreated fragment finds its earlier state.
     */
    private String cacheKey;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before onCreate, because loadUser and onActivityResult both read it.
        session = SessionManager.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logDebug("USER_FRAGMENT", "creating userFragment");
        BundleCache cache = BundleCache.getInstance();
        // A restored instance reuses its saved key to reach the bundle written in
        // onSaveInstanceState. A new instance gets a random UUID-based key, so separate instances
        // never share an entry.
        cacheKey = savedInstanceState != null ? savedInstanceState.getString("EXTRA_CACHE_KEY") : null;
        if (cacheKey == null) {
            cacheKey = "USER_FRAGMENT_" + UUID.randomUUID();
        }
        Bundle cachedBundle = cache.getBundle(cacheKey, savedInstanceState);
        setHasOptionsMenu(true);
        // These arguments are set by newInstance. The user must be non-null, because its name is
        // logged and the filters are derived from it below.
        user = getArguments().getParcelable("USER_INFO_EXTRA");
        bitmapKey = getArguments().getString("EXTRA_BITMAP_KEY");
        filters = FilterInfo.getBrandOrUserFilters(user);
        Analytics.logDebug("USER_FRAGMENT", "userInfo: " + user.getName());
        // With no cached bundle, userContent stays null and filterPosition stays 0, which makes
        // onActivityCreated load the user.
        if (cachedBundle != null) {
            userContent = cachedBundle.getParcelable("EXTRA_USER");
            filterPosition = cachedBundle.getInt("EXTRA_FILTER_POSITION");
        }
        Analytics.logDebug("USER_FRAGMENT", "has created userFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.userToolbar);
        ViewCompat.setElevation(toolbar, 0.0F);
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        // The toolbar must be installed as the support action bar before setupActionBar reads
        // getSupportActionBar.
        activity.setSupportActionBar(toolbar);

        setupActionBar(activity.getSupportActionBar());
        setupHeader(view);
        setupViewPager(view);

        return view;
    }

    void setupHeader(View view) {
        // This fragment is the header's action listener, so header taps arrive at the on...Click
        // and onFollowChanged methods below.
        headerView = new UserViewHolder(view.findViewById(R.id.view_header_user), this, bitmapKey);
        headerView.bind(user);
    }

    /**
     * Replaces the plain title with a custom view showing the user. When the host activity has a
     * drawer_layout, it also attaches a drawer toggle synced to the drawer's current state.
     */
    void setupActionBar(ActionBar supportActionBar) {
        ActionBarTitleViewUser titleView = new ActionBarTitleViewUser(supportActionBar.getThemedContext());
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setCustomView(titleView);
        titleView.setUserInfo(user);
        DrawerLayout dl = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Activities without a drawer skip the toggle.
        if (dl != null) {
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    getActivity(), dl, R.string.old_password, R.string.old_password
            );
            dl.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content restored in onCreate skips the request; otherwise this first load may accept a
        // cached response up to a minute old.
        if (userContent == null) {
            loadUser(true);
        }
    }


    private void setupViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // The child fragment manager nests the FilterFragments inside this fragment.
        pagerAdapter = new UserPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayout);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        // Both the indicator and the dividers are white at every position.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            private final int color = getResources().getColor(R.color.white);

            @Override
            public int getIndicatorColor(int position) {
                return color;
            }

            @Override
            public int getDividerColor(int position) {
                return color;
            }
        });
        tabLayout.setViewPager(viewPager);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                //nothing to do here
            }

            @Override
            public void onPageSelected(int i) {
                filterPosition = i;
                // instantiateItem returns the adapter's existing fragment for this position, or
                // creates one in a pending transaction. finishUpdate then commits that
                // transaction.
                FilterFragment filterFragment = (FilterFragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                viewPager.getAdapter().finishUpdate(viewPager);
                if (filterFragment != null) {
                    Analytics.logDebug("USER_FRAGMENT", "ON PAGE SELECTED");
                    filterFragment.setUserVisibleHint(true);
                    filterFragment.hidePaddingViewIfPossible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // nothing to do here
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab index is always cached. Content is cached only once it has loaded, so a restore
        // before the first response fetches again.
        outState.putString("EXTRA_CACHE_KEY", cacheKey);
        Bundle b = new Bundle();
        b.putInt("EXTRA_FILTER_POSITION", filterPosition);
        if (userContent != null) {
            b.putParcelable("EXTRA_USER", userContent);
        }
        BundleCache.getInstance().putBundle(cacheKey, b);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1009 is the request code used by onEditProfileClick. A successful edit swaps in the
        // session's user and refetches, bypassing the cache, so the edits appear.
        if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                user = session.getUser();
                loadUser(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadUser(boolean fromCache) {
        // a cached result is accepted for a minute on first load, otherwise it is always refetched
        long cacheTime = fromCache ? DateUtils.MINUTE_IN_MILLIS : -1L;
        // Every response arrives in UserResponseCallback. The cache key depends only on the user
        // name, so refetches for the same name share one entry.
        getSpiceManager().execute(
                new UserRequest(user, session.getAccessToken()),
                UserRequest.getCacheKey(user.getName(), null),
                cacheTime,
                new UserResponseCallback());
    }


    /**
     * Builds the arguments that onCreate reads. A null bitmapKey is stored as an empty string, so
     * that argument is never null.
     */
    public static UserFragment newInstance(User user, String bitmapKey) {
        Bundle b = new Bundle();
        b.putParcelable("USER_INFO_EXTRA", user);
        b.putString("EXTRA_BITMAP_KEY", bitmapKey == null ? "" : bitmapKey);
        UserFragment f = new UserFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onTipsClick(User user, View target) {
        UserTipListActivity.launch(getActivity(), user);
    }

    @Override
    public void onFollowersClick(User user, View target) {
        ListUsersActivity.startUserFollowers(getActivity(), user);
    }

    @Override
    public void onFollowingClick(User user, View target) {
        FollowingActivity.start(getActivity(), user);
    }

    @Override
    public void onPointsClick(User user, View target) {
        DialogFragment f = new PointsDialog();
        f.setCancelable(true);
        // Shown on the activity's fragment manager under a fixed tag, with no arguments.
        f.show(getActivity().getSupportFragmentManager(), "tagDialogFragment");
    }

    @Override
    public void onEditProfileClick(View target) {
        trackEvent("user", "editProfile", user.getName(), 0L);
        Intent i = new Intent(getActivity(), EditProfileActivity.class);
        // The request code must match the 1009 check in onActivityResult, or the profile will not
        // reload after editing.
        startActivityForResult(i, 1009);
    }

    @Override
    public void onNotificationClick(View target) {
        NotificationsActivity.start(getActivity());
    }

    /**
     * Called from the header. The follow Action is updated in the loaded content and on the given
     * user when each exists. Only when the user has a follow Action is the change reported, the
     * user refetched without the cache and the menu rebuilt so the toggle matches. Any exception
     * is logged and not rethrown.
     */
    @Override
    public void onFollowChanged(User user, boolean isChecked) {
        try {
            // Each link of this chain can be null, so each is checked before setDone.
            if (userContent != null && userContent.getUser() != null
                    && userContent.getUser().getActions() != null
                    && userContent.getUser().getActions().getFollow() != null) {
                userContent.getUser().getActions().getFollow().setDone(isChecked);
            }
            if (user.getActions() != null && user.getActions().getFollow() != null) {
                user.getActions().getFollow().setDone(isChecked);
                onUserFollowChanged(isChecked, user);
                loadUser(false);
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on every prepare. On the signed-in user's own profile it
        // stays empty, so no follow item appears.
        if (getActivity() != null && user != null) {
            menu.clear();
            MenuInflater inflater = getActivity().getMenuInflater();
            if (!SessionManager.getInstance().isCurrentUserName(user.getName())) {
                inflater.inflate(R.menu.menu_user_follow, menu);
                setupFollowToggle(menu);
                super.onPrepareOptionsMenu(menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean answer;
        switch (item.getItemId()) {
            // Consumed without action; follow changes come from the toggle in the item's action
            // view.
            case R.id.menu_follow:
                answer = true;
                break;
            default:
                answer = super.onOptionsItemSelected(item);
        }
        return answer;

    }

    /**
     * Returns early until content is loaded. UserResponseCallback invalidates the menu after
     * loading, so this runs again.
     */
    private void setupFollowToggle(Menu menu) {
        if (userContent == null) {
            return;
        }
        final MenuItem followItem = menu.findItem(R.id.menu_follow);
        final ToggleButton followToggle = (ToggleButton) MenuItemCompat.getActionView(followItem).findViewById(R.id.userFollowButton);
        // The listener is removed first so that setting the checked state from loaded data does
        // not count as a user toggle.
        followToggle.setOnCheckedChangeListener(null);
        if (userContent.getUser() != null && userContent.getUser().getActions() != null) {
            final Action followAction = userContent.getUser().getActions().getFollow();
            if (followAction != null) {
                followItem.setChecked(followAction.isDone());
                followToggle.setChecked(followAction.isDone());
                // The title reads "unfollow" when the item is checked and "follow" when it is not.
                followItem.setTitle(followItem.isChecked() ? getString(R.string.unfollow) : getString(R.string.follow));
                // The new listener is attached later, through the view's message queue. Only taps
                // after that report the change, rebind the header and refetch.
                followToggle.post(new Runnable() {
                    @Override
                    public void run() {
                        followToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                onUserFollowChanged(isChecked, user);
                                followAction.setDone(isChecked);
                                headerView.bind(user);
                                loadUser(false);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restorePage();
    }

    /**
     * Selects the saved tab and fetches its fragment the same way onPageSelected does. It then
     * sends a zero-distance scroll to the page's list, so its scroll listener runs for the current
     * position. It is skipped when there are no filters, since position 0 would have no page.
     */
    private void restorePage(){
        if (filters.length > 0) {
            viewPager.setCurrentItem(filterPosition);
            FilterFragment filterFragment = (FilterFragment) viewPager.getAdapter().instantiateItem(viewPager, filterPosition);
            viewPager.getAdapter().finishUpdate(viewPager);
            if (filterFragment != null) {
                Analytics.logDebug("USER_FRAGMENT", "ON SCROLLED");
                filterFragment.setUserVisibleHint(true);
                filterFragment.getScrollListener().onScrolled(filterFragment.recyclerView, 0, 0);

            }
        }
    }

    /**
     * On success, stores the content. When the content carries a user, it rebinds the header,
     * rebuilds the tabs if the filter array differs, returns to the saved tab and refreshes the
     * menu.
     */
    private class UserResponseCallback extends BaseRequestListener<UserResponse> {

        public UserResponseCallback() {
            super(UserFragment.this);
        }

        @Override
        public void onSuccess(UserResponse userResponse) {
            userContent = userResponse.getData();
            User userInfo = userContent.getUser();
            if (userInfo != null) {
                user = userInfo;
                headerView.bind(user);
                //setup list of filters again
                FilterInfo[] tempFilters = FilterInfo.getBrandOrUserFilters(user);
                if (tempFilters != filters) {
                    filters = tempFilters;
                    // The pager is refreshed before the tab strip so the strip reads the new count
                    // and titles.
                    pagerAdapter.notifyDataSetChanged();
                    tabLayout.populateTabStrip();
                    restorePage();
                }
                ActivityCompat.invalidateOptionsMenu(getActivity());
            }
        }
    }


    /**
     * getItem builds a FilterFragment from the current user and filters. Count and titles read the
     * same array, so all three follow a replacement of filters.
     */
    private class UserPagerAdapter extends FragmentStatePagerAdapter {

        public UserPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FilterFragment.newInstance(user, filters[position]);
        }

        @Override
        public int getCount() {
            return filters.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(filters[position].getTitleResId());
        }
    }
}
