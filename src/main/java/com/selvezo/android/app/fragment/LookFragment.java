/*
 * Shows one look's detail screen: a RecyclerView fed by LookDetailAdapter, plus a toolbar, like
 * buttons and overlay that belong to the host activity's layout. Loading runs as a chain:
 * fetchLook replaces the look, LookCallback then calls fetchRelated, and RelatedCallback fills the
 * relatedLooks list that the adapter shares. The LoadState field records how far that chain got;
 * it is saved through BundleCache and replayed in onStart, so a recreated fragment resumes the
 * unfinished request. Scrolling fades the toolbar and moves the header view, and like, wish and
 * want taps change counts locally before sending their requests.
 */
package com.selvezo.android.app.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.facebook.appevents.AppEventsLogger;
import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.CommentListActivity;
import com.selvezo.android.app.activity.LinkActivity;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.TipActivity;
import com.selvezo.android.app.activity.TipListActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.activity.WantListActivity;
import com.selvezo.android.app.adapter.LookDetailAdapter;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.fragment.dialog.GarmentChooserDialog;
import com.selvezo.android.app.fragment.dialog.WantDialog;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.model.action.LookActions;
import com.selvezo.android.app.request.LookRequest;
import com.selvezo.android.app.request.PostTipRequest;
import com.selvezo.android.app.request.UnMergeRequest;
import com.selvezo.android.app.request.feed.RelatedRequest;
import com.selvezo.android.app.request.tags.FollowGarmentsRequest;
import com.selvezo.android.app.response.FollowGarmentResponse;
import com.selvezo.android.app.response.LookResponse;
import com.selvezo.android.app.response.PostTipResponse;
import com.selvezo.android.app.response.RelatedResponse;
import com.selvezo.android.app.response.UnMergeResponse;
import com.selvezo.android.app.util.ReportMenus;
import com.selvezo.android.app.util.banner.UnmergeBanner;
import com.selvezo.android.app.util.banner.UnmergedConfirmationBanner;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.ClippingYFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class LookFragment extends BaseFragment implements LookDetailAdapter.LookDetailListener, GarmentChooserDialog.OnGarmentSelectedListener, WantDialog.WantDialogListener {

    /**
     * Theme action bar height in pixels; the scroll listener subtracts it from the header's bottom
     * edge before computing toolbar alpha.
     */
    private int actionBarSize;
    private Look2 look;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private LookDetailAdapter adapter;
    private View overlay;
    private ImageButton reportButton;
    private View buttonsContainer;
    private Button likeCountButton;
    private ToggleButton likeToggle;
    private ScrollListener scrollListener;
    private boolean unMerged;
    /**
     * Set while refreshLikeState changes likeToggle in code, so the toggle's listener does not
     * treat that change as a user like and send a request.
     */
    private boolean suppressLikeEvents;
    /**
     * Only read from the fragment arguments; after a restore it stays null, so the adapter gets
     * null and no postponed enter transition is scheduled.
     */
    private String bitmapKey;
    /**
     * Progress of the look/related loading chain; onStart reads it to decide which request to
     * issue again.
     */
    private LoadState loadState = LoadState.INIT;
    /**
     * Key of this instance's state in BundleCache; kept in outState so a recreated fragment finds
     * its own bundle.
     */
    private String cacheKey;

    /**
     * Two-stop gradient from fully transparent to the same colour as solidDrawable, drawn bottom
     * to top behind the toolbar while it is partly faded.
     */
    private static final int[] gradientColors = new int[]{0x00000000,
            Color.argb(255, 237, 20, 91),};


    /**
     * Starts at -1, which no computed alpha can equal, so the first updateToolbarAlpha call always
     * sets a background.
     */
    private int lastAlpha = -1;
    private final Drawable solidDrawable = new ColorDrawable(Color.argb(255, 237, 20, 91));
    private final Drawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
    private Toolbar toolbar;
    /**
     * Handed by reference to the adapter in onCreate and never reassigned, so items appended by
     * RelatedCallback show up after showSimilarLooks.
     */
    private final ArrayList<Look2> relatedLooks = new ArrayList<>();

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onLookImageClick(Look2 look, ImageView imageView) {
        // The returned look is opened in a new LookActivity with a shared-element transition from
        // the tapped image.
        LookActivity.startWithTransition(getActivity(), look, imageView, 23478);
    }

    @Override
    public void onGarmentSelected(Look2 look, Garment2 garment, Tip2 tip, boolean frameDisabled) {

        String token = SessionManager.getInstance().getAccessToken();
        PostTipRequest postTipRequest = new PostTipRequest(garment.getType().getCode(), look.getId(), tip, frameDisabled, null, token);
        getSpiceManager().execute(postTipRequest, new BaseRequestListener<PostTipResponse>() {

            @Override
            public void onSuccess(PostTipResponse tipResponse) {
                fetchLook(false);
            }
        });
    }

    @Override
    public void onHeaderClick() {
        getActivity().onBackPressed();
    }

    /**
     * Argument keys must match those read in loadLook's fresh-start branch.
     */
    public static LookFragment newInstance(Look2 look, boolean unMerged, String bitmapKey) {
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_LOOK", look);
        args.putBoolean("EXTRA_UN_MERGED", unMerged);
        args.putString("EXTRA_BITMAP_KEY", bitmapKey);
        LookFragment fragment = new LookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loadLook must run before the adapter is built, because the adapter receives look and
     * bitmapKey. loadActionBarSize reads the activity theme, so the fragment must already be
     * attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheKey = savedInstanceState != null ? savedInstanceState.getString("EXTRA_CACHE_KEY") : null;
        if (cacheKey == null) {
            cacheKey = "LOOK_FRAGMENT_" + UUID.randomUUID();
        }
        savedInstanceState = BundleCache.getInstance().getBundleIfProvided(cacheKey, savedInstanceState);
        loadLook(savedInstanceState);
        setHasOptionsMenu(true);
        loadActionBarSize();
        adapter = new LookDetailAdapter(look, relatedLooks, this, bitmapKey);
    }

    /**
     * Toolbar, overlay and the like/report buttons are looked up in the activity, not in rootView,
     * so the host layout must provide R.id.containerButtons; overlay may be missing and
     * updateToolbarAlpha allows for that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        savedInstanceState = BundleCache.getInstance().getBundleIfProvided(cacheKey, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_look, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        overlay = getActivity().findViewById(R.id.overlay);
        buttonsContainer = getActivity().findViewById(R.id.containerButtons);
        likeToggle = (ToggleButton) buttonsContainer.findViewById(R.id.likeToggleButton);
        likeCountButton = (Button) buttonsContainer.findViewById(R.id.likeCountButton);
        likeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Only user taps reach onLikeToggled; onLikeToggled changes the like count in place,
                // and updateLikeCount then shows the new value.
                if (!suppressLikeEvents) {
                    onLikeToggled(isChecked, look, "");
                    updateLikeCount();
                }
            }
        });

        likeCountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onLikesClicked(look);
            }
        });

        refreshLikeState();
        reportButton = (ImageButton) buttonsContainer.findViewById(R.id.reportLookButton);
        reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ReportMenus.showLookReportMenu(look, view, LookFragment.this);
            }
        });

        setupRecycler();
        setupBackground(savedInstanceState);

        // The enter transition is released only on a fresh creation that came with a bitmap key,
        // and only on Lollipop or later, where postponed enter transitions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bitmapKey != null && savedInstanceState == null) {
            scheduleEnterTransition();
        }
        // Integer.MAX_VALUE makes the scroll offset count as far beyond 100 dp, so the toolbar
        // starts transparent with the buttons visible.
        updateToolbarAlpha(Integer.MAX_VALUE);
        return rootView;
    }

    /**
     * On a fresh creation the list background fades from startColor to endColor over 500 ms at a
     * linear rate. The start is posted to the RecyclerView so it runs after the view is queued for
     * layout. A restored fragment gets the final colour at once with no animation.
     */
    private void setupBackground(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            final Integer startColor = 0x00888888;
            final Integer endColor = 0xF2E6E6E6;
            final ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    recyclerView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            backgroundColorAnimator.setDuration(500);
            backgroundColorAnimator.setInterpolator(new LinearInterpolator());
            recyclerView.post(new Runnable() {

                @Override
                public void run() {
                    backgroundColorAnimator.start();
                }
            });
        } else {
            recyclerView.setBackgroundColor(0xF2E6E6E6);
        }
    }

    /**
     * Copies the look's like state into the toggle and count label. Nothing changes when the look
     * has no actions or no like action.
     */
    private void refreshLikeState() {

        LookActions actions = look.getActions();
        if (actions != null) {
            Action like = actions.getLike();
            if (like != null) {
                suppressLikeEvents = true;
                likeToggle.setChecked(like.isDone());
                likeCountButton.setText(String.valueOf(like.getCount()));
                suppressLikeEvents = false;
            }
        }
    }

    private void updateLikeCount() {

        LookActions actions = look.getActions();
        if (actions != null) {
            Action like = actions.getLike();
            if (like != null) {
                likeCountButton.setText(String.valueOf(like.getCount()));
            }
        }
    }

    /**
     * Column count comes from a resource, so it can differ by configuration. The scroll listener
     * keeps a reference to the layout manager field set here.
     */
    private void setupRecycler() {

        int columnCount = getResources().getInteger(R.integer.column_count_related);
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
        scrollListener = new ScrollListener();
        recyclerView.setOnScrollListener(scrollListener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void scheduleEnterTransition() {
        recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                getActivity().startPostponedEnterTransition();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A look without actions throws here; the exception is logged and the resume goes on
        // without banners.
        try {
            Action mergeAction = look.getActions().getMerge();
            if (mergeAction != null && mergeAction.isDone()) {
                showUnmergeBanner();
            }

            // Cleared before the banner is shown, so the confirmation appears once per fragment
            // even when onResume runs again.
            if (unMerged) {
                unMerged = false;
                showMergedInfo();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * State goes into BundleCache under this instance's cacheKey, and only that key goes into
     * outState; onCreate and onCreateView read it back through getBundleIfProvided. loadState is stored as an ordinal, so
     * reordering the LoadState constants would change what a restore yields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_CACHE_KEY", cacheKey);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_LOOK", look);
        bundle.putBoolean("EXTRA_UN_MERGED", unMerged);
        bundle.putParcelableArrayList("EXTRA_RELATED", relatedLooks);
        bundle.putInt("EXTRA_NETWORK_STATUS", loadState.ordinal());
        BundleCache.getInstance().putBundle(cacheKey, bundle);
    }

    /**
     * timeDiff is -1 unless fromActivityResult is true, when it is 60 000 (DateUtils.MINUTE_IN_MILLIS); it is
     * passed along with the look's cache key. With no spice manager or no look, nothing is sent
     * and loadState is left as it was.
     */
    void fetchLook(boolean fromActivityResult) {

        long timeDiff = -1;
        if (fromActivityResult) {
            timeDiff = DateUtils.MINUTE_IN_MILLIS;
        }

        if (getSpiceManager() == null || look == null) {
            return;
        }
        loadState = LoadState.REFRESH;
        String cacheKey = LookRequest.getCacheKey(look);
        String accessToken = SessionManager.getInstance().getAccessToken();
        LookRequest request = new LookRequest(look.getUrl(), accessToken);
        getSpiceManager().execute(request, cacheKey, timeDiff, new LookCallback());
    }


    @Override
    public void onTipClick(Tip2 tip) {
        LinkActivity.launch(getActivity(), tip);
    }

    @Override
    public void onTipWishToggled(boolean checked, Tip2 tip, ToggleButton button) {

        // Only accounts with a confirmed email can wish. The tip link's wish action is flipped and
        // its count moved by one before the request, so with count 4, checking gives 5 and
        // unchecking gives 3. Otherwise the button is put back to its previous state.
        if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
            Action action = tip.getLink().getActions().getWish();
            action.setDone(checked);
            int increment = checked ? 1 : -1;
            action.setCount(action.getCount() + increment);
            String url = checked ? action.getUrlDo() : action.getUrlUndo();
            wishTip(checked, url, tip.getId());
        } else {
            button.setChecked(!checked);
            showConfirmEmailDialog();
        }
    }


    @Override
    public void onTipWishesClicked(Tip2 tip) {
        ListUsersActivity.startTipWishers(getActivity(), tip);
    }


    @Override
    public void onTipLikeToggled(boolean checked, Tip2 tip, ToggleButton button) {

        // Same optimistic pattern as onTipWishToggled, applied to the tip's own like action and sent
        // as a "tip" like.
        if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
            Action action = tip.getActions().getLike();
            action.setDone(checked);
            action.setCount(checked ? action.getCount() + 1 : action.getCount() - 1);
            String url = checked ? action.getUrlDo() : action.getUrlUndo();
            sendLike(checked, url, "tip", tip.getId(), null);
        } else {
            button.setChecked(!checked);
            showConfirmEmailDialog();
        }
    }

    @Override
    public void onTipLikesClicked(Tip2 tip) {
        ListUsersActivity.startTipLikers(getActivity(), tip);
    }

    @Override
    public void onTipReplyClicked(Tip2 tip) {

        if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
            // Request code 1062 makes onActivityResult fetch the look again when the comment
            // screen returns RESULT_OK.
            CommentListActivity.start(this, look, tip, 1062);
        } else {
            showConfirmEmailDialog();
        }
    }

    @Override
    public void onTipRepliesClicked(Tip2 tip) {

        if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
            CommentListActivity.start(this, look, tip, 1062);
        } else {
            showConfirmEmailDialog();
        }
    }

    @Override
    public void onTipReportClicked(Tip2 tip, View view) {
        ReportMenus.showTipReportMenu(tip, view, this);
    }

    @Override
    public void onTipImageClicked(Tip2 tip, ImageView imageView) {
        UserActivity.launch(getActivity(), imageView, tip.getPoster());
    }

    @Override
    public void onLikeToggled(boolean checked, Look2 look, String type) {

        Action action = look.getActions().getLike();
        action.setDone(checked);
        action.setCount(checked ? action.getCount() + 1 : action.getCount() - 1);
        String url = checked ? action.getUrlDo() : action.getUrlUndo();
        sendLike(checked, url, "look", this.look.getId(), type);
    }

    @Override
    public void onLikesClicked(Look2 look) {
        ListUsersActivity.startLookLikers(getActivity(), look);
    }

    @Override
    public void onWantersClicked() {
        WantListActivity.launch(getActivity(), look);
    }

    @Override
    public void onWantClicked() {

        // Nothing opens when the look has no garment list. The dialog reports back through
        // onGarmentsChosen or onDismissed.
        if (look.getGarments() != null) {
            WantDialog wantDialog = new WantDialog();
            wantDialog.setLook(look);
            wantDialog.setListener(this);
            wantDialog.show(getFragmentManager(), "WantDialogFragment");
        }
    }

    @Override
    public void onViewMoreTipsClicked() {
        TipListActivity.launch(getActivity(), look);
    }

    @Override
    public void onAddTipClicked() {
        if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
            // Request code 1061 routes the result to the tip-posting branch of onActivityResult.
            TipActivity.launchForResult(1061, this, look);
        } else {
            showConfirmEmailDialog();
        }
    }

    @Override
    public void onGarmentsChosen(List<String> garments) {

        String accessToken = SessionManager.getInstance().getAccessToken();
        addMissingGarments(look, garments);
        FollowGarmentsRequest request = new FollowGarmentsRequest(look, garments, accessToken);
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        logger.logEvent("WantLook");
        Action garmentAction = look.getActions().getWant();
        boolean follow = garments.size() > 0;
        boolean originalFollow = garmentAction.isDone();
        garmentAction.setDone(follow);
        int term1 = follow ? 1 : 0;
        int term2 = originalFollow ? -1 : 0;
        garmentAction.setCount(garmentAction.getCount() + term1 + term2);
        adapter.notifyDataSetChanged();
        getSpiceManager().execute(request, new BaseRequestListener<FollowGarmentResponse>() {

            @Override
            public void onSuccess(FollowGarmentResponse followGarmentResponse) {
            }
        });
    }

    @Override
    public void onDismissed() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called when the related-looks loading row is bound. Related looks come in one page, so this
     * only restarts the chain when it stopped before fetching them (a failed look fetch leaves
     * IDLE with no related looks while the loading row is still shown).
     */
    @Override
    public void onLoadMore() {
        if (loadState == LoadState.IDLE && relatedLooks.isEmpty()) {
            fetchRelated();
        }
    }

    /**
     * Marks FETCHING_RELATED so that a fragment recreated before the callback arrives asks for
     * related looks again in onStart.
     */
    private void fetchRelated() {
        loadState = LoadState.FETCHING_RELATED;
        RelatedRequest request = new RelatedRequest(SessionManager.getInstance().getAccessToken(), look.getRelatedUrl());
        getSpiceManager().execute(request, RelatedRequest.getCacheKey(look), -1, new RelatedCallback());
    }

    private void showUnmergeBanner() {
        new UnmergeBanner(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                unmerge();
            }
        }).show();
    }

    private void showMergedInfo() {
        new UnmergedConfirmationBanner(getActivity()).show();
    }

    /**
     * Uses the merge action's undo URL, so that action must exist. On success the split-off look
     * opens in a new LookActivity and the current activity finishes; on failure a message is shown.
     */
    private void unmerge() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        UnMergeRequest request = new UnMergeRequest(look.getActions().getMerge().getUrlUndo(), SessionManager.getInstance().getAccessToken());
        getSpiceManager().execute(request, new BaseRequestListener<UnMergeResponse>() {

            @Override
            public void onSuccess(UnMergeResponse unMergeResponse) {
                trackEvent("feedLook", "unmerged", unMergeResponse.getData().getUrl(), 1L);
                // The answer is the upload split off as a look of its own: it opens with the
                // confirmation banner.
                Intent intent = LookActivity.buildIntent(getActivity(), unMergeResponse.getData());
                intent.putExtra(LookActivity.EXTRA_UNMERGED, true);
                getActivity().startActivityForResult(intent, 1063);
                getActivity().finish();
            }

            @Override
            public void notifyFailure(int responseCode, ApiError error) {
                super.notifyFailure(responseCode, error);
                showMessage("There was an issue doing the unmerge");
            }
        });
    }


    /**
     * A restored bundle supplies the look, the unmerge flag, the related looks and the load state.
     * A fresh start reads the look, the flag and the bitmap key from the arguments.
     */
    private void loadLook(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            look = savedInstanceState.getParcelable("EXTRA_LOOK");
            unMerged = savedInstanceState.getBoolean("EXTRA_UN_MERGED");
            relatedLooks.addAll(savedInstanceState.<Look2>getParcelableArrayList("EXTRA_RELATED"));
            loadState = LoadState.values()[savedInstanceState.getInt("EXTRA_NETWORK_STATUS")];
        } else {
            unMerged = args.getBoolean("EXTRA_UN_MERGED");
            look = args.getParcelable("EXTRA_LOOK");
            bitmapKey = args.getString("EXTRA_BITMAP_KEY");
        }
    }

    @SuppressLint("NewApi")
    private void updateToolbarAlpha(int top) {

        int updatedAlpha;
        float dp = top / getResources().getDisplayMetrics().density;
        if (dp > 100) {
            buttonsContainer.setVisibility(View.VISIBLE);
            if (overlay == null) {
                toolbar.setBackgroundResource(R.drawable.overlay_gradient_from_top);
                return;
            }
            overlay.setVisibility(View.VISIBLE);
            updatedAlpha = 0;
        } else if (dp > 0) {
            buttonsContainer.setVisibility(View.GONE);
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            updatedAlpha = (int) (255 - (255.0 * dp) / 100);
        } else {
            buttonsContainer.setVisibility(View.GONE);
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }
            updatedAlpha = 255;
        }


        // The background is replaced only when the alpha changes, so repeated scroll events at the
        // same offset do not reassign it. gradientDrawable is a single shared instance whose alpha
        // is changed in place.
        if (updatedAlpha != lastAlpha) {
            lastAlpha = updatedAlpha;
            if (updatedAlpha < 255) {
                gradientDrawable.setAlpha(updatedAlpha);
                toolbar.setBackground(gradientDrawable);
            } else {
                toolbar.setBackground(solidDrawable);
            }
        }
    }


    private void loadActionBarSize() {
        // Resolves the theme's actionBarSize with 0 as the default; the TypedArray must be
        // recycled after reading.
        TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_look, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For 1061 a look with exactly one garment posts the tip straight away; any other number
        // opens GarmentChooserDialog, which calls onGarmentSelected. For 1062 a RESULT_OK
        // refreshes the look.
        if (requestCode == 1061) {
            if (resultCode == Activity.RESULT_OK) {
                Tip2 tip = data.getParcelableExtra("EXTRA_TIP");
                boolean frameDisabled = data.getBooleanExtra("EXTRA_FRAME_DISABLED", false);
                if (look.getGarments().size() == 1) {
                    onGarmentSelected(look, look.getGarments().get(0), tip, frameDisabled);
                } else {
                    GarmentChooserDialog dialog = GarmentChooserDialog.newInstance(look, tip, frameDisabled);
                    dialog.setGarmentListener(this);
                    dialog.show(getFragmentManager(), "POSTIP");
                }
            }
        } else if (requestCode == 1062) {
            if (resultCode == Activity.RESULT_OK) {
                fetchLook(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // INIT does the first load, REFRESH repeats an interrupted look fetch with
        // fromActivityResult true, and FETCHING_RELATED repeats the related fetch; IDLE sends
        // nothing.
        switch (loadState) {
            case INIT:
                fetchLook(false);
                break;
            case FETCHING_RELATED:
                fetchRelated();
                break;
            case REFRESH:
                fetchLook(true);
                break;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                // When firstVisibleItemPositions[0] is not 0 the toolbar is set fully solid.
                // Otherwise the first child's bottom minus the action bar height drives the fade,
                // and the child is shifted and clipped by half its negative top: top -200 gives
                // translationY 100 and clipY 100. The child must be a ClippingYFrameLayout.
                int[] firstVisibleItemPositions = new int[layoutManager.getSpanCount()];
                layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
                if (firstVisibleItemPositions[0] != 0) {
                    updateToolbarAlpha(0);
                } else {
                    View view = recyclerView.getChildAt(0);
                    updateToolbarAlpha(view.getBottom() - actionBarSize);
                    view.setTranslationY(-view.getTop() / 2);
                    ((ClippingYFrameLayout) view).setClipY(-view.getTop() / 2);
                }
            } catch (Exception e) {
                // Any failure, such as having no child at index 0, puts the toolbar back in its
                // transparent state with the buttons shown.
                updateToolbarAlpha(Integer.MAX_VALUE);
            }
        }
    }


    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        final int cardMargin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            outRect.top = 0;
            if (position == 2 || position == 1) {
                outRect.bottom = cardMargin;
            } else if (position >= 3) {
                outRect.left = cardMargin;
                outRect.right = cardMargin;
                outRect.bottom = cardMargin;
            }
        }
    }

    private class RelatedCallback extends BaseRequestListener<RelatedResponse> {

        @Override
        public void onSuccess(RelatedResponse response) {
            // Success and failure both end in IDLE and call showSimilarLooks, so the related
            // section is shown even when the fetch fails.
            // A reload of the look (after a tip or a comment) brings the whole list again.
            relatedLooks.clear();
            relatedLooks.addAll(response.getData().getList());
            adapter.showSimilarLooks();
            loadState = LoadState.IDLE;
        }

        @Override
        public void notifyFailure(int responseCode, ApiError error) {
            super.notifyFailure(responseCode, error);
            loadState = LoadState.IDLE;
            adapter.showSimilarLooks();
        }
    }

    private class LookCallback extends BaseRequestListener<LookResponse> {

        /**
         * A failed look fetch ends the chain in IDLE, and related looks are not requested.
         */
        @Override
        public void notifyFailure(int responseCode, ApiError error) {
            super.notifyFailure(responseCode, error);
            loadState = LoadState.IDLE;
        }

        @Override
        public void onSuccess(LookResponse response) {
            // The fetched look replaces the field and the adapter's copy, the like buttons are
            // refreshed, and fetchRelated continues the chain, so loadState moves from REFRESH to
            // FETCHING_RELATED.
            look = response.getData();
            adapter.setLook(look);
            refreshLikeState();
            getActivity().supportInvalidateOptionsMenu();
            fetchRelated();
        }
    }

    /**
     * Stored by ordinal in onSaveInstanceState and read back by index in loadLook.
     */
    private enum LoadState {INIT, IDLE, REFRESH, FETCHING_RELATED}
}
