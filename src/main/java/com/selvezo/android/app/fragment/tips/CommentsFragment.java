/*
 * Shows one tip with its replies, plus a form for posting a new reply. newInstance stores the look
 * and tip in the arguments, and onCreate reads them. onCreateView places the tip as a list header
 * above the adapter's replies, and onActivityCreated starts the first load. The replies list is
 * shared with the adapter, so each change to it is followed by notifyDataSetChanged. Posting adds
 * a local placeholder reply at once. The list is then reloaded without the cache on success, or
 * the placeholder is removed on failure.
 */
package com.selvezo.android.app.fragment.tips;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.CommentsAdapter;
import com.selvezo.android.app.api.BaseRequestListener;
import com.selvezo.android.app.fragment.BaseFragment;
import com.selvezo.android.app.listener.TipListener;
import com.selvezo.android.app.list.InfiniteListView;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.model.Look2;
import com.selvezo.android.app.model.Reply2;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.request.CommentsRequest;
import com.selvezo.android.app.request.PostTipRequest;
import com.selvezo.android.app.response.CommentsResponse;
import com.selvezo.android.app.response.PostTipResponse;
import com.selvezo.android.app.container.SessionManager;
import com.selvezo.android.app.util.ReportMenus;
import com.selvezo.android.app.util.log.Analytics;
import com.selvezo.android.app.view.PaddingHeaderView;
import com.selvezo.android.app.view.cell.TipInputViewHolder;
import com.selvezo.android.app.view.cell.TipViewHolder;

import java.util.ArrayList;

public class CommentsFragment extends BaseFragment implements TipListener, TipInputViewHolder.TipSubmitListener {
	private CommentsAdapter adapter;
	/**
	 * The adapter reads this same list object. Loads change its contents in place and never swap
	 * the reference, so the adapter keeps seeing the current replies.
	 */
	private ArrayList<Reply2> replies;
	private Look2 look;
	private Tip2 tip;

	public static CommentsFragment newInstance(Look2 look, Tip2 tip) {
		Bundle args = new Bundle();
		args.putParcelable("EXTRA_LOOK", look);
		args.putParcelable("EXTRA_TIP", tip);
		CommentsFragment fragment = new CommentsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		this.look = args.getParcelable("EXTRA_LOOK");
		this.tip = args.getParcelable("EXTRA_TIP");
		// The list is created here so it already exists when onCreateView hands it to the adapter.
		replies = new ArrayList<>();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more_comments, container, false);

		InfiniteListView listView = (InfiniteListView) view.findViewById(R.id.listView);
		ViewGroup tipForm = (ViewGroup) view.findViewById(R.id.addCommentContainer);
		// The input form lives in its own container outside the list. It is bound to the tip being
		// answered and reports submissions back through onTipSubmitted.
		TipInputViewHolder tipInputViewHolder = new TipInputViewHolder(listView.getContext(), tipForm, this);
		tipInputViewHolder.bind(tip);

		adapter = new CommentsAdapter(listView.getContext(), this, replies);

		TipViewHolder tipViewHolder = new TipViewHolder(listView, this);
		tipViewHolder.bind(tip);
		// Adding the headers in this order puts the padding view first, then the tip, then the
		// replies supplied by the adapter.
		listView.addHeaderView(new PaddingHeaderView(listView.getContext()));
		listView.addHeaderView(tipViewHolder.itemView);

		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first load may use a cached reply list, so reopening the screen within a minute can
		// show replies without a network fetch.
		loadComments(true);
	}

	void loadComments(boolean fromCache) {
		// With fromCache true, a cached reply list up to one minute old may be used; otherwise -1 is
		// passed as the cache duration.
		long cache = fromCache ? DateUtils.MINUTE_IN_MILLIS : -1;
		CommentsRequest commentsRequest = new CommentsRequest(tip, SessionManager.getInstance().getAccessToken());
		// The cache key depends only on the tip, so every load of this tip's replies uses the same
		// cache entry.
		getSpiceManager().execute(commentsRequest, CommentsRequest.getCacheKey(tip), cache, new BaseRequestListener<CommentsResponse>() {
			@Override
			public void onSuccess(CommentsResponse response) {
				// The whole list is replaced with the server's replies. This also drops any
				// placeholder reply added by onTipSubmitted.
				replies.clear();
				replies.addAll(response.getData().getList());
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * These tip callbacks do nothing on this screen; only onTipReportClicked reacts.
	 */
	@Override
	public void onTipClick(Tip2 tip) {

	}

	@Override
	public void onTipWishToggled(boolean toggled, Tip2 tip, ToggleButton more) {

	}

	@Override
	public void onTipWishesClicked(Tip2 tip) {

	}

	@Override
	public void onTipLikeToggled(boolean toggled, Tip2 tip, ToggleButton more) {

	}

	@Override
	public void onTipLikesClicked(Tip2 tip) {

	}

	@Override
	public void onTipReplyClicked(Tip2 tip) {

	}

	@Override
	public void onTipRepliesClicked(Tip2 tip) {

	}

	@Override
	public void onTipReportClicked(Tip2 tip, View more) {
		ReportMenus.showTipReportMenu(tip, more, this);
	}

	@Override
	public void onTipImageClicked(Tip2 tip, ImageView imageView) {

	}

	@Override
	public void onTipSubmitted(final String comment) {
		Analytics.trackEvent(getActivity(), "comment", "comment", tip.getId(), 1);
		String sessionKey = SessionManager.getInstance().getAccessToken();
		// One placeholder object is created before the request. Both callbacks and the add below
		// then refer to that same object, so the failure path can find and remove it.
		final Reply2 placeholderReply = createReply(comment);
		PostTipRequest request = new PostTipRequest(this.look, tip.getGarmentType(), tip, comment, sessionKey);
		getSpiceManager().execute(request, new BaseRequestListener<PostTipResponse>() {

			@Override
			public void notifyFailure(int statusCode, ApiError error) {
				showErrorMessage(getString(R.string.could_not_comment));
				// Removal looks up the placeholder in the shared list. Other replies already
				// loaded are left in place.
				replies.remove(placeholderReply);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(PostTipResponse response) {
				showMessage(getString(R.string.comment_sent));
				// RESULT_OK tells the activity that opened this screen that a reply was posted.
				getActivity().setResult(Activity.RESULT_OK);
				// Passing false sends -1 as the cache duration. The reply list is then fetched
				// again, and the placeholder is replaced by the server's version.
				loadComments(false);
			}

		});

		// Show the new comment immediately, before the server confirms it
		// The placeholder holds only the text and the current user as poster; it stays in the list
		// until the next successful load, or is removed if posting fails.
		replies.add(placeholderReply);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the text and the current user as poster are set. Any other Reply2 fields keep their
	 * defaults until a reload replaces this object.
	 */
	private Reply2 createReply(String comment) {
		Reply2 reply = new Reply2();
		reply.setComment(comment);
		reply.setPoster(SessionManager.getInstance().getUser());
		return reply;
	}
}
