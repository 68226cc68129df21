/*
 * Sponsored card built on BuyViewHolder, adding a follow toggle and a tap on the whole card. bind
 * lets the parent bind first, then sets the toggle from the trigger's follow state, but only when
 * the trigger is a User; for other triggers the toggle keeps its earlier state. Toggle changes and
 * card taps go to the LookActionListener.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.TipViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.Trigger;
import com.selvezo.android.app.model.User;

public class SponsoredCardViewHolder extends BuyViewHolder {

	private final ToggleButton followButton;
	private boolean reportChanges = true; //false while bind() updates the follow button, so the listener is not notified

	public SponsoredCardViewHolder(ViewGroup parent, final LookActionListener listener) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_sponsored, parent, false), listener, false);

		followButton = (ToggleButton) itemView.findViewById(R.id.tagFollowButton);
		followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is true except while bind() sets the checked state, so only user taps
				// reach the listener.
				if (reportChanges && listener != null) {
					listener.onFeedItemToggled(isChecked, item.getTrigger(), item.getValue(), buttonView);
				}
			}
		});

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called directly here, so card taps need a non-null
				// LookActionListener.
				listener.onTipClick(tip);
			}
		});
	}

	@Override
	public void bind(TipViewHolderInfo value) {
		super.bind(value);
		// setChecked runs the checked-change callback synchronously, so the flag must be cleared
		// before the call and set again after it.
		reportChanges = false;
		Trigger trigger = value.getTrigger();
		// Only User triggers set the toggle, from whether their follow action is done.
		if (trigger instanceof User) {
			User user = (User) trigger;
			followButton.setChecked(user.getActions().getFollow().isDone());
		}
		reportChanges = true;
	}
}
