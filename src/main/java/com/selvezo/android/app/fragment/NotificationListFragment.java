/*
 * Shows notifications as a paged list on top of RefreshableListFragment, which decides when each
 * load runs. loadPage fetches page 1 for refreshes, loadNextPage fetches the page after pageNumber
 * for load-more, and loadFirstPage reads page 1 back from the cache when a refresh fails. Every
 * request key comes from computeRequestKey, so a page fetched over the network and a later cache
 * read of it use one key. Replies return through ListResponseCallback into handleRefreshResponse
 * or handleLoadMoreResponse, which turn notifications into view models; tapping a row opens a
 * screen chosen by the notification's target type.
 */
package com.selvezo.android.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.HomeActivity;
import com.selvezo.android.app.activity.LookActivity;
import com.selvezo.android.app.activity.TagActivity;
import com.selvezo.android.app.activity.UserActivity;
import com.selvezo.android.app.adapter.NotificationAdapter;
import com.selvezo.android.app.adapter.viewmodel.BaseViewModel;
import com.selvezo.android.app.adapter.viewmodel.NotificationVM;
import com.selvezo.android.app.listener.ExtendedIndexListener;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Notification;
import com.selvezo.android.app.model.NotificationPage;
import com.selvezo.android.app.model.TagInfo2;
import com.selvezo.android.app.request.NotificationRequest;
import com.selvezo.android.app.response.NotificationResponse;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends RefreshableListFragment<Notification, NotificationPage, NotificationResponse> implements ExtendedIndexListener<Notification>, NotificationAdapter.NotificationListener {

    /**
     * Last page merged into the list; every first-page load resets it to 1, and it rises by one
     * only when a load-more reply arrives.
     */
    private int pageNumber = 1;

    @Override
    protected List<BaseViewModel> toViewModels(List<Notification> itemList) {
        // One NotificationVM per notification, in the order received; an empty list gives an empty
        // result.
        final List<BaseViewModel> viewModels = new ArrayList<>();
        for (Notification item : itemList) {
            viewModels.add(new NotificationVM(item, getActivity()));
        }

        return viewModels;
    }

    @Override
    protected void loadFirstPage(final String token) {
        this.pageNumber = 1;
        // Reads page 1 under the same key loadPage stores it with, without building a request; the
        // base class calls this from retryLoad after a refresh fails.
        getSpiceManager().getFromCache(NotificationResponse.class, computeRequestKey(pageNumber, token), 0, new ListResponseCallback());
    }

    @Override
    protected void handleLoadMoreResponse(NotificationPage response) {
        // Example: after a refresh pageNumber is 1, loadNextPage asks for page 2, and this reply
        // lifts pageNumber to 2, so the next load-more asks for page 3.
        this.pageNumber += 1;
        appendNotifications(response);
    }

    @Override
    protected void loadPage(String token, boolean fromCache) {
        // A cache time of -1 is used when fromCache is false. When it is true, results up to
        // 120000 ms (two minutes) old are accepted. The base class passes true for automatic loads
        // and false for swipe refresh.
        long cachetime = -1;
        if (fromCache)
            cachetime = 120000L;
        // A refresh restarts from page 1, so later load-more requests continue from page 2
        // whatever was loaded before.
        this.pageNumber = 1;
        this.getSpiceManager().execute(createRequest(pageNumber, token), computeRequestKey(pageNumber, token), cachetime, new ListResponseCallback());
    }

    @Override
    protected void handleRefreshResponse(NotificationPage response) {
        // Replaces all content between header and footer rows with this page; pageNumber was
        // already reset in loadPage.
        refreshNotifications(response);
    }

    @Override
    protected void loadNextPage(final String token) {

        // Advanced only once the page has loaded, so a failed load-more asks for the same page
        // again.
        this.getSpiceManager().execute(createRequest(pageNumber + 1, token), computeRequestKey(pageNumber + 1, token), 0, new ListResponseCallback());
    }

    public void refreshNotifications(final NotificationPage result) {
        insertItems(result.getList());
    }

    public void appendNotifications(final NotificationPage result) {
        appendItems(result.getList());
    }

    @Override
    public CharSequence getEmptyMessage() {
        return getString(R.string.no_notification_yet);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // The adapter is given the base class's items list and this fragment as its click
        // listener.
        return new NotificationAdapter(items, NotificationListFragment.this);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(Context context) {
        return new RecyclerView.ItemDecoration() {

            private final int margin = getResources().getDimensionPixelSize(R.dimen.cardviewMargin);
            final Drawable divider = getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // getChildAdapterPosition gives a negative value for a view with no adapter
                // position, such as one being removed; positions at or past items.size() are
                // skipped as well.
                int position = parent.getChildAdapterPosition(view);
                if (position < 0 || position >= items.size())
                    return;

                BaseViewModel item = items.get(position);

                // The load-more row gets an equal margin on every side; every other row only
                // reserves room below it, as tall as the divider drawable.
                if (item.getType() == BaseViewModel.ViewType.LOAD_MORE) {
                    outRect.set(margin, margin, margin, margin);
                }
                else {
                    outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                // Each child gets a 3 pixel line drawn just below its bottom margin, inset 50
                // pixels from the child's left and right edges.
                final int left = 50;
                final int right = 50;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + 3;
                    divider.setBounds(left + child.getLeft(), top, child.getRight() - right, bottom);
                    divider.draw(c);
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_look;
    }

    @Override
    public void onTagClick(Notification item, ImageView av) {
        UserActivity.launch(getActivity(), av, item.getTrigger_info());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base onCreateView has assigned recyclerView, clearing any padding the
        // layout gave the list.
        recyclerView.setPadding(0,0,0,0);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected RecyclerView.OnScrollListener createScrollListener(final RecyclerView.LayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {

            // The cast holds because createLayoutManager here always returns a
            // LinearLayoutManager.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The check runs only when the scroll state changes. It fires once the last
                // visible position is within ten of the list end: with 30 rows, reaching position
                // 20 triggers it, and with fewer than ten rows any state change does; onLoadMore
                // drops calls made while a load is running or after the end was reached.
                super.onScrollStateChanged(recyclerView, newState);

                // infinite scrolling listener
                if (linearLayoutManager.findLastVisibleItemPosition() >= items.size() - 10)
                    onLoadMore();
            }
        };
    }

    @Override
    public void onNotificationClick(Notification item, ImageView iv) {

        // A switch on a String throws NullPointerException when getTarget_type() is null. "look"
        // and "tag" build a model from the notification and open its screen with the tapped image;
        // "user" opens UserActivity with the trigger info; any other type sends target_url as the
        // intent data to HomeActivity.
        switch (item.getTarget_type()) {
            case "look" :
                Look2 look = item.makeLook();
                LookActivity.startWithTransition(getActivity(), look, iv, 1008);
                break;
            case "user" :
                UserActivity.launch(getActivity(), iv, item.getTrigger_info());
            break;
            case "tag" :
                TagInfo2 tag = item.makeTag();
                TagActivity.launch(getActivity(), iv, tag);
                break;
            default :
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setData(Uri.parse(item.getTarget_url()));
                getActivity().startActivity(intent);
        }

    }

    NotificationRequest createRequest(final int page, String sessionKey) {
        return new NotificationRequest(sessionKey, page);
    }

    int computeRequestKey(final int page, String token) {
        // For one token, consecutive pages get consecutive keys, so each page is cached under its
        // own key: page 2's key is page 1's plus one.
        return ("notif" + token).hashCode() + page;
    }

}
