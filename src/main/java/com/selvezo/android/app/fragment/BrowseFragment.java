/*
 * Builds the vertical explore list from paged editorial data, where each EditorialSection becomes
 * a SeparatorVM header followed by one EditoVM per subsection. When an editorial response arrives
 * while page is 1, an ExploreRequest is also issued. Its result (top-category FeatureItemVMs and
 * inspiration CategoryInfoVMs, each group under its own separator) is spliced in ahead of any
 * footer item still in the list. The page counter is the only paging state; it is written to
 * BundleCache under EXPLORE_FRAGMENT and read back in onCreate. Scrolling near the end calls
 * loadMore, and adapter callbacks log analytics events before opening look, tag, user or category
 * screens.
 */
package com.selvezo.android.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvezo.android.app.BundleCache;
import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.CategoryActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.adapter.ExploreAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.CategoryInfoVM;
import com.selvezo.android.app.adapter.viewmodel.EditoVM;
import com.selvezo.android.app.adapter.viewmodel.FeatureItemVM;
import com.selvezo.android.app.adapter.viewmodel.SeparatorVM;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.EditorialContent;
import com.selvezo.android.app.model.EditorialSection;
import com.selvezo.android.app.model.EditorialSubSection;
import com.selvezo.android.app.model.ExploreResult;
import com.selvezo.android.app.model.FeatureItem;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.TagCategory;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.request.EditorialRequest;
import com.selvezo.android.app.request.ExploreRequest;
import com.selvezo.android.app.response.EditorialResponse;
import com.selvezo.android.app.response.ExploreResponse;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;
import java.util.List;

/***************************************************************
 * Explore screen: editorial sections, followed by top categories
 * and inspirations once the first page has loaded.
 **************************************************************/
public class BrowseFragment
    extends RefreshableListFragment<EditorialSection, EditorialContent, EditorialResponse> implements
    ExploreAdapter.ItemActionListener {

  /**
   * Serves both as the BundleCache key and as the log tag passed to Analytics.
   */
  private static final String EXPLORE_FRAGMENT = "EXPLORE_FRAGMENT";

  private static final String EXTRA_PAGE = "EXTRA_PAGE";

  /**
   * Reset to 1 by loadPage, incremented by each loaded next page, and read by
   * EditorialResponseCallback to decide whether the explore block is fetched.
   */
  private int page = 1;

  /**
   * The object must be an EditorialContent; its list reaches appendItems through appendContent.
   */
  @Override
  protected void handleLoadMoreResponse(EditorialContent object) {
    page++;
    appendContent(object);
  }

  /**
   * The object must be an EditorialContent; its list reaches insertItems through setContent.
   */
  @Override
  protected void handleRefreshResponse(EditorialContent object) {
    setContent(object);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_list_vertical;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Set on attach so that sessionKey already holds the access token when
    // EditorialResponseCallback builds its ExploreRequest from it.
    sessionKey = SessionManager.getInstance().getAccessToken();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When a bundle comes back, page is taken from it; otherwise page keeps its initial value of
    // 1.
    Bundle bundle = BundleCache.getInstance().getBundleIfProvided(EXPLORE_FRAGMENT, savedInstanceState);
    if (bundle != null) {
      page = bundle.getInt(EXTRA_PAGE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // Drops the padding from the base layout and lets child views draw outside their own bounds.
    recyclerView.setPadding(0, 0, 0, 0);
    recyclerView.setClipChildren(false);
    return v;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager(Context context) {
    return new LinearLayoutManager(context);
  }

  @Override
  protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager layoutManager) {
    return new RecyclerView.OnScrollListener() {

      // The cast holds only while createLayoutManager here returns a LinearLayoutManager.
      final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Prefetch threshold: with 40 items, loadMore runs once the last visible position reaches
        // 32, and again on every later scroll event, upward ones included.
        if (linearLayoutManager.findLastVisibleItemPosition() >= items.size() - 8) {
          onLoadMore();
        }

        // The toolbar follows the scroll delta only when hasHeaderPadding reports a header gap.
        if (hasHeaderPadding()) {
          translateToolbar(dy);
        }
      }
    };
  }

  @Override
  protected RecyclerView.Adapter createAdapter() {
    return new ExploreAdapter(items, this);
  }

  @Override
  protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
    return new RecyclerView.ItemDecoration() {

      // These resource values are read once, when the decoration is created, not per item.
      final int cardMargin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);

      final int separatorMargin =
          getResources().getDimensionPixelOffset(R.dimen.separatorSupplementaryMargin);

      final int columnCount = getResources().getInteger(R.integer.column_count_list_look);

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views that are being removed report -1 here, so the bounds check below skips them.
        int position = parent.getChildAdapterPosition(view);
        if (position >= 0 && position < items.size()) {
          BaseViewModel viewModel = items.get(position);
          if (viewModel.getType() == BaseViewModel.ViewType.CARD_FEATURE_ITEM ||
              viewModel.getType() == BaseViewModel.ViewType.EXPLORE_CELL_CATEGORY ||
              viewModel.getType() == BaseViewModel.ViewType.CARD_EDITO) {
            // All three branches give a 1 px bottom gap; only the single-column case leaves out
            // the side card margins.
            if (columnCount == 1) {
              outRect.bottom = 1;
            } else if (columnCount == 2) {
              outRect.left = cardMargin;
              outRect.right = cardMargin;
              outRect.bottom = 1;
            } else {
              outRect.left = cardMargin;
              outRect.right = cardMargin;
              outRect.bottom = 1;
            }
          } else if (viewModel.getType() == BaseViewModel.ViewType.LOAD_MORE) {
            outRect.left = cardMargin;
            outRect.right = cardMargin;
            outRect.top = cardMargin;
          }

          // Section headers get an extra top gap only from position 3 onward, so the first three
          // rows never receive it.
          if (position > 2 && viewModel.getType() == BaseViewModel.ViewType.SEGMENT_EXPLORE) {
            outRect.top = separatorMargin;
          }
        }


        // Runs outside the type checks, so the last row of any type gets cardMargin at the bottom,
        // replacing the 1 px set above.
        if (position == items.size() - 1) {
          outRect.bottom = cardMargin;
        }
      }
    };
  }

  @Override
  protected CharSequence getEmptyMessage() {
    // No empty-state text is shown for this list.
    return null;
  }

  @Override
  protected List toViewModels(List data) {
    List<BaseViewModel> viewModels = new ArrayList<>();
    List<EditorialSection> editorials = (List<EditorialSection>) data;
    for (EditorialSection editorialSection : editorials) {
      viewModels.add(new SeparatorVM(editorialSection.getName()));
      List<EditorialSubSection> subSections = editorialSection.getFeatures();
      for (EditorialSubSection subSection : subSections) {
        viewModels.add(new EditoVM(subSection));
      }
    }

    return viewModels;
  }

  @Override
  protected void loadFirstPage(String sessionKey) {
  }

  @Override
  protected void loadPage(String sessionKey, boolean fromCache) {
    // Logged before the reset, so the value shown is the page from before the refresh.
    Analytics.logDebug(EXPLORE_FRAGMENT, "Refreshing" + page);
    // Every full load restarts at page 1. The value passed as the expiration is 86400000 ms (one
    // day) when fromCache is set and -1 otherwise.
    page = 1;
    long expirationTime = 86400000L;
    if(!fromCache){
      expirationTime = -1;

    }
    // EditorialResponseCallback is used here, not the plain list callback, so that page-one
    // responses also start the explore request.
    getSpiceManager().execute(new EditorialRequest(sessionKey, page),
        EditorialRequest.makeCacheKey(sessionKey, page), expirationTime,
        new BrowseFragment.EditorialResponseCallback());
  }

  @Override
  protected void loadNextPage(String sessionKey) {
    // The request and its cache key carry the next page; page advances once it has loaded.
    // Later pages use the plain ListResponseCallback with 60000 ms, so they never add explore
    // items.
    Analytics.logDebug(EXPLORE_FRAGMENT, "Adding more" + (page + 1));
    getSpiceManager().execute(new EditorialRequest(sessionKey, page + 1),
        EditorialRequest.makeCacheKey(sessionKey, page + 1), 60000L,
        new RefreshableListFragment.ListResponseCallback());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The page goes into a fresh bundle that the superclass fills as well, and that bundle is
    // stored in BundleCache; outState itself is not written to.
    Bundle bundle = new Bundle();
    bundle.putInt(EXTRA_PAGE, page);
    super.onSaveInstanceState(bundle);
    BundleCache.getInstance().putBundle(EXPLORE_FRAGMENT, bundle);
  }


  protected void setContent(EditorialContent editorial) {
    super.insertItems(editorial.getList());
  }

  @Override
  public void onLookClick(Look2 look, ImageView imageView) {
    // Opening a look is logged with value 1 before the transition starts.
    trackEditorialEvent("edito/look", "open", look.getId(), 1);
    LookActivity.startWithTransition(getActivity(), look, imageView, 13024);
  }

  @Override
  public void onFeatureChecked(boolean checked, FeatureItem feature) {
    // Only TagInfo2 and User features are logged and forwarded, with value 1 for follow and 0 for
    // unfollow; other FeatureItem types get only the reload below.
    if (feature instanceof TagInfo2) {
      trackEditorialEvent("edito/tag", "follow", feature.getName(), checked ? 1 : 0);
      onFollowChanged(checked, (TagInfo2) feature);
    } else if (feature instanceof User) {
      trackEditorialEvent("edito/user", "follow", feature.getName(), checked ? 1 : 0);
      onUserFollowChanged(checked, (User) feature);
    }

    // Called after every toggle, whatever the feature type.
    loadData(false);
  }

  @Override
  public void onFeatureClick(FeatureItem item, ImageView imageView) {
    // Any other FeatureItem type is neither logged nor opened.
    if (item instanceof TagInfo2) {
      trackEditorialEvent("edito/tag", "open", item.getName(), 1);
      TagActivity.launch(getActivity(), imageView, (TagInfo2) item);
    } else if (item instanceof User) {
      trackEditorialEvent("edito/user", "open", item.getName(), 1);
      UserActivity.launch(getActivity(), imageView, (User) item);
    }
  }

  @Override
  public void onCategoryClick(TagCategory category, ImageView imageView) {
    CategoryActivity.start(getActivity(), category, imageView);
  }

  /**
   * Replaces the base list callback for full loads so that page one can also trigger the explore
   * request.
   */
  public class EditorialResponseCallback
      extends RefreshableListFragment<EditorialSection, EditorialContent, EditorialResponse>.ListResponseCallback {

    @Override
    public void onSuccess(EditorialResponse response) {
      Analytics.logDebug(EXPLORE_FRAGMENT, "Editorial response for page: " + page);
      // page is read when the response arrives, not when the request was sent.
      if (page == 1) {
        getSpiceManager().execute(new ExploreRequest(sessionKey),
            ExploreRequest.makeCacheKey(sessionKey), 3600000L,
            new ExploreResponseCallback());
      }
      // The editorial list itself is then handled exactly as it is for any other page.
      super.onSuccess(response);
    }
  }

  /**
   * Returns an empty list for a null result. Otherwise both separators are always added, even when
   * a group is empty, and inspiration entries that are not TagCategory are dropped.
   */
  private List<BaseViewModel> buildExploreModels(ExploreResult explore) {
    List<BaseViewModel> viewModels = new ArrayList<>();

    if (explore != null) {
      viewModels.add(new SeparatorVM(getActivity(), R.string.top_categories));

      for (FeatureItem featureItem : explore.getTop_categorie()) {
        viewModels.add(new FeatureItemVM(featureItem));
      }

      viewModels.add(new SeparatorVM(getActivity(), R.string.inspirations));
      for (FeatureItem featureItem : explore.getInspiration()) {
        if (featureItem instanceof TagCategory) {
          viewModels.add(new CategoryInfoVM((TagCategory) featureItem));
        }
      }
    }

    return viewModels;
  }

  protected void appendContent(EditorialContent editorial) {
    appendItems(editorial.getList());
  }

  public class ExploreResponseCallback extends BaseRequestListener<ExploreResponse> {

    @Override
    public void onSuccess(ExploreResponse response) {
      // Reads the payload as-is; a null result leads to zero inserted models.
      ExploreResult explore = response.getData();
      // explore models go before the first footer item still in the list
      int insertPosition = items.size();
      // Takes the smallest index among the footer items still present. With 20 items and footers
      // at 18 and 19, insertPosition becomes 18; with no footer present it stays at 20, so the
      // models are appended.
      for (BaseViewModel footerItem : footerItems) {
        insertPosition = items.contains(footerItem) ? Math.min(insertPosition, items.indexOf(footerItem))
            : insertPosition;
      }

      List<BaseViewModel> viewModels = buildExploreModels(explore);
      // The insert goes straight into the shared items list, so the adapter gets a matching range
      // notification on the next line.
      items.addAll(insertPosition, viewModels);
      adapter.notifyItemRangeInserted(insertPosition, viewModels.size());
      // The load-more row has moved down by the inserted count, so it is rebound at its new index.
      if (items.contains(loadMoreItem)) {
        adapter.notifyItemChanged(items.indexOf(loadMoreItem));
      }
    }

    /**
     * A failed explore request is ignored, and the editorial items stay without the explore block.
     */
    @Override
    public void notifyFailure(int resId, ApiError error) {

    }
  }

  /**
   * Sends the event with the current activity as context.
   */
  private void trackEditorialEvent(String category, String action, String label, int value) {
    Analytics.trackActionEvent(getActivity(), category, action, label, value);
  }

}
