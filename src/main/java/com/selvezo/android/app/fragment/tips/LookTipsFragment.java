/*
 * Lists the tips posted on one look in a paged RecyclerView, with an action view for adding a tip
 * and a want footer below the tips. The base refreshable list class drives loading through
 * loadFirstPage, loadPage and loadNextPage. These share the page counter and the selected garment,
 * and their results come back through handleRefreshResponse and handleLoadMoreResponse. Adding a
 * tip runs through TipActivity, onActivityResult and postTipWithGarment, which may ask for a
 * garment before posting and refreshing. The action view slides in and out with the toolbar, and
 * the hiding and showing flags keep its animations from restarting.
 */
package com.selvezo.android.app.fragment.tips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.facebook.appevents.AppEventsLogger;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.CommentListActivity;
import com.selvezo.android.app.activity.LinkActivity;
import com.selvezo.android.app.activity.ListUsersActivity;
import com.selvezo.android.app.activity.TipActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.activity.WantListActivity;
import com.selvezo.android.app.adapter.TipsAdapter;
import com.selvezo.android.app.adapter.viewmodel.look.FilterGarmentViewModel;
import com.selvezo.android.app.adapter.viewmodel.look.TipViewModel;
import com.selvezo.android.app.adapter.viewmodel.look.WantFooterViewModel;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.fragment.RefreshableListFragment;
import com.selvezo.android.app.fragment.dialog.GarmentChooserDialog;
import com.selvezo.android.app.fragment.dialog.WantDialog;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.model.action.Action;
import com.selvezo.android.app.request.PostTipRequest;
import com.selvezo.android.app.request.TipsRequest;
import com.selvezo.android.app.request.tags.FollowGarmentsRequest;
import com.selvezo.android.app.response.FollowGarmentResponse;
import com.selvezo.android.app.response.PostTipResponse;
import com.selvezo.android.app.response.TipsResponse;
import com.selvezo.android.app.response.TipsResult;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.ReportMenus;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

public class LookTipsFragment extends RefreshableListFragment implements TipsAdapter.TipsAdapterListener,
		GarmentChooserDialog.OnGarmentSelectedListener, WantDialog.WantDialogListener {
	private Look2 look;
	/**
	 * True when the look's poster is a brand. The action view is then set to GONE, and
	 * showActionView refuses to show it.
	 */
	private boolean brandLook;
	/**
	 * The garment the tips are filtered by, null until one is picked. It is part of every
	 * TipsRequest and every cache key.
	 */
	private Garment2 garment;
	/**
	 * The last page loaded. It is reset to 1 by a full load or a garment change, and raised by one
	 * only in handleLoadMoreResponse.
	 */
	private int page = 1;
	private WantFooterViewModel wantFooter;
	private FilterGarmentViewModel filterGarment;
	/**
	 * hiding and showing stay true while their animation runs. Repeated scroll events then do not
	 * start the same animation again.
	 */
	private boolean hiding;
	private boolean showing;
	private View actionView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		this.look = args.getParcelable("EXTRA_LOOK");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		brandLook = look != null && look.getPoster() != null && look.getPoster().isBrand();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		actionView = view.findViewById(R.id.action_expand);
		if (brandLook) {
			actionView.setVisibility(View.GONE);
		} else {
			actionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding a tip needs a confirmed email. 12303 is the request code that
					// onActivityResult checks for when TipActivity returns.
					if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
						TipActivity.launchForResult(12303, LookTipsFragment.this, look);
					} else {
						showConfirmEmailDialog();
					}
				}
			});
		}

		return view;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_more_tips;
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager(Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager manager) {
		return new RecyclerView.OnScrollListener() {
			// The cast is valid because createLayoutManager always returns a LinearLayoutManager.
			final LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
			int position;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				translateToolbar(dy);
				// The toolbar counts as shown only when its translation is exactly 0. Any partial
				// hide therefore hides the action view.
				boolean toolbarShown = getActivity().findViewById(R.id.toolbar).getTranslationY() == 0;
				if (toolbarShown) {
					showActionView();
				} else {
					hideActionView();
				}

				// Start loading the next page when close to the end of the list
				position = layoutManager.findLastVisibleItemPosition();
				// Example: with 20 view models, onLoadMore fires once item 12 or a later one is
				// the last visible item. It is called again on each later scroll event while past
				// that point. items.size() also counts the header and footer view models.
				if (position >= items.size() - 8) {
					onLoadMore();
				}

				position = layoutManager.findFirstCompletelyVisibleItemPosition();
				// Pull-to-refresh is enabled only while the first item is fully visible. Scrolling
				// back up inside the list therefore does not start a refresh.
				refreshLayout.setEnabled(position == 0);
			}
		};
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		// The adapter draws from the same items list that the base class fills and this class
		// indexes into.
		return new TipsAdapter(this, items);
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
		return new RecyclerView.ItemDecoration() {
			// The margin is read once, when the decoration is created.
			private int margin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);

			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Only the bottom offset is set, so each card gets a gap below it and none above.
				outRect.bottom = margin;
			}
		};
	}

	@Override
	protected CharSequence getEmptyMessage() {
		return null;
	}

	@Override
	protected List toViewModels(List data) {
		List viewModels = new ArrayList<>();
		List<Tip2> dataList = (List<Tip2>) data;
		for (Tip2 tip : dataList) {
			viewModels.add(new TipViewModel(tip));
		}
		return viewModels;
	}

	@Override
	protected void loadFirstPage(String currentUser) {
		Integer cacheKey = TipsRequest.getCacheKey(look, garment, page);
		// No request is sent here. Only the cached response stored under the key for the current
		// look, garment and page is read.
		getSpiceManager().getFromCache(TipsResponse.class, cacheKey, DateUtils.SECOND_IN_MILLIS * 0, new ListResponseCallback());
	}

	@Override
	protected void loadPage(String cursor, boolean fromCache) {
		// A full load always restarts at page 1, before the cache key for that page is built.
		page = 1;
		// With fromCache false, -1 is passed as the cache duration. This is how a refresh after a
		// posted tip gets fresh data.
		long cache = fromCache ? DateUtils.MINUTE_IN_MILLIS : -1;
		TipsRequest request = new TipsRequest(look, garment, SessionManager.getInstance().getAccessToken(), page);
		Integer cacheKey = TipsRequest.getCacheKey(look, garment, page);
		getSpiceManager().execute(request, cacheKey, cache, new ListResponseCallback());
	}

	@Override
	protected void loadNextPage(String cursor) {
		// The page is increased once the next page has loaded, and each page has its own cache key.
		String sessionKey = SessionManager.getInstance().getAccessToken();
		TipsRequest request = new TipsRequest(look, garment, sessionKey, page + 1);
		getSpiceManager().execute(request, TipsRequest.getCacheKey(look, garment, page + 1), DateUtils.MINUTE_IN_MILLIS, new ListResponseCallback());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the add-tip screen started by the action view is handled
		// here. Every result still goes on to super.
		if (requestCode == 12303 && resultCode == Activity.RESULT_OK) {
			Tip2 tip = data.getParcelableExtra("EXTRA_TIP");
			Garment2 garment = data.getParcelableExtra("EXTRA_GARMENT");
			boolean frameDisabled = data.getBooleanExtra("EXTRA_FRAME_DISABLED", false);
			postTipWithGarment(garment, tip, frameDisabled);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void postTipWithGarment(Garment2 garment, Tip2 tip, boolean frameDisabled) {
		try {
			// An explicit garment from the result is used first. Otherwise a look with exactly one
			// garment uses that garment. In every other case the user picks in
			// GarmentChooserDialog, which reports back to this fragment as its listener.
			if (garment != null) {
				onGarmentSelected(look, garment, tip, frameDisabled);
			} else if (look.getGarments().size() == 1) {
				onGarmentSelected(look, look.getGarments().get(0), tip, frameDisabled);
			} else {
				GarmentChooserDialog garmentChooser = GarmentChooserDialog.newInstance(look, tip, frameDisabled);
				garmentChooser.setGarmentListener(this);
				garmentChooser.show(getFragmentManager(), "POSTIP");
			}
		} catch (NullPointerException e) {
			if (look == null) {
				Analytics.logInfo("completeLook empty");
			}
			if (garment == null) {
				Analytics.logInfo("garment empty");
			}
			Analytics.logException(e);
			showErrorMessage(getString(R.string.could_not_post_a_tip));
		}
	}

	@Override
	public void onGarmentSelected(Garment2 garment) {
		this.garment = garment;
		// Changing the filter restarts paging. The want footer and, when present, the filter
		// header are redrawn with the new garment, and onRefresh then reloads the list.
		page = 1;
		wantFooter.setGarment(garment);
		adapter.notifyItemChanged(items.indexOf(wantFooter));
		// filterGarment exists only for looks with more than one garment; see addPaddingHeader.
		if (filterGarment != null) {
			filterGarment.setGarment(garment);
			adapter.notifyItemChanged(0);
		}
		onRefresh();
	}

	@Override
	public void onWantChanged(boolean wanted, Garment2 garment) {
		// Unlike onWantRequested, this dialog is opened with the garment already set.
		WantDialog wantDialog = new WantDialog();
		wantDialog.setLook(look);
		wantDialog.setGarment(garment);
		wantDialog.setListener(this);
		wantDialog.show(getFragmentManager(), "WantDialogFragment");
	}

	@Override
	public void onWantRequested() {
		WantDialog wantDialog = new WantDialog();
		wantDialog.setLook(look);
		wantDialog.setListener(this);
		wantDialog.show(getFragmentManager(), "WantDialogFragment");
	}

	@Override
	public void onWantersClicked(Garment2 garment2) {
		if (garment2 != null) {
			WantListActivity.launchForGarment(getActivity(), look, garment2);
		} else {
			WantListActivity.launch(getActivity(), look);
		}
	}

	@Override
	public void onGarmentsChosen(List<String> garments) {
		addMissingGarments(look, garments);
		FollowGarmentsRequest request = new FollowGarmentsRequest(look, garments, SessionManager.getInstance().getAccessToken());
		AppEventsLogger.newLogger(getContext()).logEvent("WantLook");

		// Update the want counter locally by the change between the old and new state
		Action want = look.getActions().getWant();
		// Worked example: with count 5 and wasDone true, choosing no garments gives done false and
		// 5+0-1 = 4. With wasDone false, any garments give 6. A look already wanted that still has
		// garments stays at 5.
		boolean done = garments.size() > 0;
		boolean wasDone = want.isDone();
		want.setDone(done);
		want.setCount(want.getCount() + (done ? 1 : 0) + (wasDone ? -1 : 0));
		adapter.notifyDataSetChanged();
		// The request is sent after the counter has been updated locally. The empty success
		// handler leaves the screen as it already stands.
		getSpiceManager().execute(request, new BaseRequestListener<FollowGarmentResponse>() {
			@Override
			public void onSuccess(FollowGarmentResponse response) {
			}
		});
	}

	@Override
	public void onDismissed() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGarmentSelected(Look2 look, Garment2 garmentSelected, Tip2 tip, boolean frameDisabled) {
		String sessionKey = SessionManager.getInstance().getAccessToken();
		// The tip is posted under the chosen garment's type code and the look's id.
		// PostTipCallback shows the outcome and refreshes the list on success.
		PostTipRequest request = new PostTipRequest(garmentSelected.getType().getCode(), look.getId(),
				tip, frameDisabled, null, sessionKey);
		getSpiceManager().execute(request, new PostTipCallback());
	}

	@Override
	public void onTipClick(Tip2 tip) {
		LinkActivity.launch(getActivity(), tip);
	}

	@Override
	public void onTipWishToggled(boolean want, Tip2 tip, ToggleButton view) {
		if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
			// The wish belongs to the tip's link, not the tip itself. The count moves by one, for
			// example 3 to 4 when turned on and 4 to 3 when turned off. The request goes to the
			// action's do or undo URL to match.
			Action wish = tip.getLink().getActions().getWish();
			wish.setDone(want);
			wish.setCount(wish.getCount() + (want ? 1 : -1));
			String urlMove = want ? wish.getUrlDo() : wish.getUrlUndo();
			wishTip(want, urlMove, tip.getId());
		} else {
			// Flipping the toggle back undoes the user's tap, because nothing has been changed or
			// sent.
			view.setChecked(!want);
			showConfirmEmailDialog();
		}
	}

	@Override
	public void onTipWishesClicked(Tip2 tip) {
		ListUsersActivity.startTipWishers(getActivity(), tip);
	}

	@Override
	public void onTipLikeToggled(boolean liked, Tip2 tip, ToggleButton view) {
		if (SessionManager.getInstance().getAccount().isEmailConfirmed()) {
			Action like = tip.getActions().getLike();
			// As for the wish, the cell redraws its count from the action once this returns.
			like.setDone(liked);
			like.setCount(like.getCount() + (liked ? 1 : -1));
			String urlLike = liked ? like.getUrlDo() : like.getUrlUndo();
			sendLike(liked, urlLike, "tip", tip.getId(), null);
		} else {
			// As with the wish toggle, the like is reverted and no action is sent until the email
			// is confirmed.
			view.setChecked(!liked);
			showConfirmEmailDialog();
		}
	}

	@Override
	public void onTipLikesClicked(Tip2 tip) {
		ListUsersActivity.startTipLikers(getActivity(), tip);
	}

	@Override
	public void onTipReplyClicked(Tip2 tip) {
		// 1046 is the request code for the comment list; the reply button and the reply count both open it.
		CommentListActivity.start(this, look, tip, 1046);
	}

	@Override
	public void onTipRepliesClicked(Tip2 tip) {
		CommentListActivity.start(this, look, tip, 1046);
	}

	@Override
	public void onTipReportClicked(Tip2 tip, View view) {
		ReportMenus.showTipReportMenu(tip, view, this);
	}

	@Override
	public void onTipImageClicked(Tip2 tip, ImageView view) {
		// The tapped image view is passed along with the poster, so the user screen can start from
		// that view.
		UserActivity.launch(getActivity(), view, tip.getPoster());
	}

	@Override
	public void handleLoadMoreResponse(Object result) {
		// The page number advances only after a next page arrives. A failed load-more therefore
		// requests the same page number again.
		page++;
		appendTips((TipsResult) result);
	}

	@Override
	public void handleRefreshResponse(Object result) {
		// A refresh replaces the tips through insertItems, while a load-more adds to the end
		// through appendItems.
		replaceTips((TipsResult) result);
	}

	public void replaceTips(TipsResult result) {
		insertItems(result.getList());
	}

	public void appendTips(TipsResult result) {
		appendItems(result.getList());
	}

	public static LookTipsFragment newInstance(Look2 look) {
		Bundle args = new Bundle();
		args.putParcelable("EXTRA_LOOK", look);
		LookTipsFragment fragment = new LookTipsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void addPaddingHeader(ArrayList viewModels) {
		super.addPaddingHeader(viewModels);
		// The filter header is added only when the look has several garments. With one garment,
		// filterGarment stays null and onGarmentSelected skips it.
		if (look.getGarments().size() > 1) {
			filterGarment = new FilterGarmentViewModel(look);
			viewModels.add(filterGarment);
		}
	}

	@Override
	protected void addLoadMoreFooter(ArrayList viewModels) {
		super.addLoadMoreFooter(viewModels);
		// A new footer is created each time footers are added, so wantFooter always points at the
		// instance now in items. onGarmentSelected relies on this when it finds the footer with
		// indexOf.
		wantFooter = new WantFooterViewModel(look);
		viewModels.add(wantFooter);
	}

	private class PostTipCallback extends BaseRequestListener<PostTipResponse> {
		@Override
		public void notifyFailure(int statusCode, ApiError error) {
			super.notifyFailure(statusCode, error);
			showErrorMessage(getString(R.string.could_not_post_a_tip));
		}

		@Override
		public void onSuccess(PostTipResponse result) {
			showMessage("Your tip was posted!");
			// Refreshing after a successful post reloads the list, so the new tip appears.
			onRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view slides in 300 ms after resume. onPause sets it to GONE, so every return to the
		// screen plays the slide-in again.
		actionView.postDelayed(new Runnable() {
			@Override
			public void run() {
				showActionView();
			}
		}, 300);
	}

	private void hideActionView() {
		// Hiding starts from fully shown, then fades out while sliding down by the view's own
		// height. The view becomes GONE only when the animation ends, and that also clears the
		// flag.
		if (actionView.getVisibility() != View.GONE && !hiding) {
			hiding = true;
			actionView.setAlpha(1);
			actionView.setTranslationY(0);
			actionView.animate()
					.alpha(0)
					.translationY(actionView.getHeight())
					.setDuration(300)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							hiding = false;
							actionView.setVisibility(View.GONE);
						}
					})
					.start();
		}
	}

	void showActionView() {
		if (!brandLook && actionView.getVisibility() != View.VISIBLE && !showing) {
			showing = true;
			actionView.setVisibility(View.VISIBLE);
			actionView.setAlpha(0);
			// The view starts 168 px below its place. The overshoot interpolator with tension 2
			// makes it bounce slightly past its place before settling.
			actionView.setTranslationY(168);
			actionView.animate()
					.alpha(1)
					.translationY(0)
					.setDuration(300)
					.setInterpolator(new OvershootInterpolator(2))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							showing = false;
						}
					})
					.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Setting GONE on pause lets the visibility check in showActionView pass on the next
		// resume.
		actionView.setVisibility(View.GONE);
		actionView.clearAnimation();
	}
}
