/*
 * Shows a tag's image and title with a follow toggle, and shrinks the whole cell while it is
 * pressed. Tapping the cell flips the toggle. The toggle's checked-change reports the bound tag
 * and its new state to the FollowChangeListener, unless setFollowed is changing the state from
 * code. Touches on both the cell and the toggle go through TouchScaleListener, which scales the
 * cell to 90% on press. The pressed and pendingRelease flags let a release that arrives
 * mid-animation wait for onAnimationEnd before the cell scales back to full size.
 */
package com.selvezo.android.app.view.cell;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.koushikdutta.ion.Ion;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.TagInfoVM;
import com.selvezo.android.app.model.TagInfo2;

import org.apache.commons.lang.StringUtils;

public class FeatureItemViewHolder extends BaseViewHolder<TagInfoVM> implements Animator.AnimatorListener, CompoundButton.OnCheckedChangeListener {

	private final FollowChangeListener callback;
	private final ToggleButton followToggle;
	private final TextView titleView;
	private final ImageView imageView;
	private TagInfo2 tagInfo;
	/**
	 * True only inside setFollowed, so state set from code is not reported as a user follow.
	 */
	private boolean ignoreChecks;
	/**
	 * Set when the shrink animation starts and cleared in onAnimationEnd.
	 */
	private boolean pressed;
	/**
	 * Records a release that arrived while the shrink was still running.
	 */
	private boolean pendingRelease;

	private FeatureItemViewHolder(View itemView, FollowChangeListener callback) {
		super(itemView);
		this.callback = callback;
		followToggle = (ToggleButton) itemView.findViewById(R.id.featureItemFollowButton);
		followToggle.setOnTouchListener(new TouchScaleListener());
		followToggle.setOnCheckedChangeListener(this);
		titleView = (TextView) itemView.findViewById(R.id.titleTextView);
		imageView = (ImageView) itemView.findViewById(R.id.featureItemImageView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followToggle.toggle();
			}
		});
		itemView.setOnTouchListener(new TouchScaleListener());
	}

	/**
	 * The animator from animate() keeps the listener attached on press, so onAnimationEnd also
	 * runs after this grow-back; pendingRelease is already false here, so that call only clears
	 * pressed.
	 */
	void resetScale() {
		pendingRelease = false;
		itemView.animate()
				.scaleX(1f)
				.scaleY(1f)
				.setInterpolator(new DecelerateInterpolator())
				.setDuration(100)
				.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!ignoreChecks && callback != null) {
			callback.onFollowChanged(tagInfo, isChecked);
		}
	}

	public void setFollowed(boolean isFollowed) {
		// setChecked calls onCheckedChanged synchronously, so the flag is already true when the
		// callback checks it and no follow event is sent.
		ignoreChecks = true;
		followToggle.setChecked(isFollowed);
		ignoreChecks = false;
	}

	@Override
	public void bind(TagInfoVM value) {
		// Kept so a later toggle reports this tag; before the first bind it is null.
		this.tagInfo = value.getValue();
		String imageUrl = tagInfo.getImageUrl();
		String name = StringUtils.capitalize(tagInfo.getName());
		Ion.with(imageView).load(imageUrl);
		titleView.setText(name);
	}

	public interface FollowChangeListener {
		/**
		 * Called on when follow state changes.
		 *
		 * @param tag        the tag used for toggle
		 * @param isFollowed value to which the follow state was set
		 */
		void onFollowChanged(TagInfo2 tag, boolean isFollowed);
	}

	public static FeatureItemViewHolder create(ViewGroup parent, FollowChangeListener callback) {
		// attachToRoot is false because the RecyclerView adds the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cell_feature_item, parent, false);
		return new FeatureItemViewHolder(view, callback);
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Example: press and release within the 100 ms shrink. ACTION_UP sees pressed still true
		// and sets pendingRelease, and when the shrink ends this branch scales the cell back.
		if (pendingRelease) {
			resetScale();
		}
		pressed = false;
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	private class TouchScaleListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_HOVER_ENTER:
					if (!pressed) {
						pressed = true;
						itemView.animate()
								.scaleX(.9f)
								.scaleY(.9f)
								.setInterpolator(new AccelerateInterpolator())
								.setDuration(100)
								.setListener(FeatureItemViewHolder.this)
								.start();
						break;
					}
					// already pressed: falls through and is handled like a release
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_HOVER_EXIT:
				case MotionEvent.ACTION_UP:
					// Scales back at once if the shrink has already finished; otherwise
					// onAnimationEnd does it later.
					if (!pressed) {
						resetScale();
					} else {
						pendingRelease = true;
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the cell's click and the toggle's
			// own touch handling still run.
			return false;
		}
	}
}
