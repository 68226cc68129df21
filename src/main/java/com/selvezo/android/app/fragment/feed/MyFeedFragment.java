package com.selvezo.android.app.fragment.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.activity.SmsInviteActivity;
import com.selvezo.android.app.adapter.FeedAdapter;
import com.selvezo.android.app.adapter.viewmodel.SmsInviteHeaderVM;
import com.selvezo.android.app.fragment.dialog.FloatingMenuDialog;
import com.selvezo.android.app.model.FeedContainer;
import com.selvezo.android.app.model.Offset;
import com.selvezo.android.app.request.feed.BaseFeedRequest;
import com.selvezo.android.app.request.feed.DashboardRequest;
import com.selvezo.android.app.response.FeedResponse;
import com.selvezo.android.app.util.invite.SmsInvitePrompt;
import com.selvezo.android.app.view.cell.SmsInviteHeaderViewHolder;

import java.util.ArrayList;

/**
 * The signed-in user's own feed ("my feed" tab of the home screen). Its adapter also carries the
 * SMS invite header, the confirm-email card (a CONFIRMATION_EMAIL feed item, handled by
 * BaseFragment) and the ad rows. The tab also holds the upload button (action_expand), which the
 * home tutorial and the /upload deep link anchor on.
 */
public class MyFeedFragment extends BaseFeedFragment<FeedContainer, FeedResponse>
        implements SmsInviteHeaderViewHolder.SmsInviteListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_feed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The upload menu opens over the upload button, which it finds again by id.
        root.findViewById(R.id.action_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingMenuDialog.newInstance(R.id.action_expand).show(getFragmentManager(), "upload");
            }
        });
        return root;
    }

    @Override
    protected BaseFeedRequest<FeedResponse> buildRequest(Offset offset, String sessionKey) {
        return new DashboardRequest(offset, sessionKey);
    }

    @Override
    protected int getCacheKey(Offset offset, String sessionKey) {
        return DashboardRequest.getCacheKey(sessionKey, offset);
    }

    @Override
    protected Class<FeedResponse> getResponseClass() {
        return FeedResponse.class;
    }

    @Override
    public CharSequence getEmptyMessage() {
        return getText(R.string.no_feed_yet);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new FeedAdapter(items, this, this, this, this);
    }

    /**
     * On a fresh list the invite header goes right under the padding header, on the launches where
     * the invite prompt allows it (each call counts as one launch).
     */
    @Override
    protected void addPaddingHeader(ArrayList viewModels) {
        super.addPaddingHeader(viewModels);
        if (new SmsInvitePrompt(getActivity()).shouldShowHeaderPrompt()) {
            viewModels.add(new SmsInviteHeaderVM());
        }
    }

    /**
     * Inviting opens the contact picker; the header is then never offered again.
     */
    @Override
    public void onInviteClicked() {
        trackEvent("SMS", "header", "send", 1);
        new SmsInvitePrompt(getActivity()).onHeaderNeverRemind();
        removeSmsInviteHeader();
        startActivity(new Intent(getActivity(), SmsInviteActivity.class));
    }

    /**
     * Closing counts as a dismissal, so the header comes back a day later at the earliest.
     */
    @Override
    public void onCloseClicked() {
        trackEvent("SMS", "header", "close", 1);
        new SmsInvitePrompt(getActivity()).onHeaderDismissed();
        removeSmsInviteHeader();
    }

    private void removeSmsInviteHeader() {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof SmsInviteHeaderVM) {
                headerItems.remove(item);
                items.remove(i);
                adapter.notifyItemRemoved(i);
                return;
            }
        }
    }
}
