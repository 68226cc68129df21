/*
 * Feed card holder with a want toggle and a post-a-tip button for a look. bind sets the toggle
 * from the look's want action with suppressCallbacks raised, so onLookWantToggled fires only for
 * later changes to the toggle. Both handlers read the holder's currently bound item.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.LookViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.action.Action;

public class WantViewHolder extends LookViewHolder2<LookViewHolderInfo> {

    private final ToggleButton wantToggle;
    private final Button postTipButton;
    private boolean suppressCallbacks;

    private WantViewHolder(View itemView, LookActionListener listener, boolean followCallbacks) {
        super(itemView, listener, followCallbacks);
        wantToggle = (ToggleButton) itemView.findViewById(R.id.wantToggleButton);
        postTipButton = (Button) itemView.findViewById(R.id.postATipButton);
        bindListeners();
        itemView.setTag(this);
        wantToggle.setTag("WANT_TOGGLE_BUTTON");
    }

    public static WantViewHolder create(LayoutInflater inflater, ViewGroup parent, LookActionListener listener, boolean followCallbacks) {
        View view = inflater.inflate(R.layout.cardview_feedlook_want, parent, false);
        return new WantViewHolder(view, listener, followCallbacks);
    }


    @Override
    public void bind(LookViewHolderInfo item) {
        super.bind(item);
        // setChecked fires the change listener synchronously, so the flag has to be raised before
        // the call and lowered after it.
        suppressCallbacks = true;
        Action want = item.getLook().getActions().getWant();
        // getWant() is used without a null check, so every bound look must carry a want action.
        wantToggle.setChecked(want.isDone());
        suppressCallbacks = false;
    }

    private void bindListeners() {
        wantToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (actionListener != null && !suppressCallbacks) {
                    // Reports the look from the latest bind together with the new state.
                    actionListener.onLookWantToggled(item.getLook(), isChecked);
                }
            }
        });
        postTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // Null-checked like the toggle handler, so a holder built without a listener
                    // ignores the click.
                    actionListener.onAddTipClick(item.getLook());
                }
            }
        });
    }
}
