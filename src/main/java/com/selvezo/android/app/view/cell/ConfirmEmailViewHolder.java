/*
 * Card asking the user to confirm their email. The constructor wires its button to the listener's
 * resend callback and tints the button. bind sets nothing, because the card's content is fixed.
 * create inflates the card layout and builds the holder around it.
 */
package com.selvezo.android.app.view.cell;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.ConfirmEmailViewHolderInfo;

public class ConfirmEmailViewHolder extends BaseViewHolder<ConfirmEmailViewHolderInfo> {

    protected ConfirmEmailViewHolder(final View view, final ConfirmEmailListener listener) {
        super(view);
        // The listener is captured by the click handler, so it must be non-null by the time the
        // button is tapped. The tint that follows uses a single empty state set, which matches
        // every state, so the button background is white whether pressed or not.
        view.findViewById(R.id.button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onResendClicked();
                    }
                }
        );

        ((AppCompatButton) view.findViewById(R.id.button)).setSupportBackgroundTintList(
                new ColorStateList(new int[][]{new int[0]}, new int[]{Color.WHITE})
        );
    }

    @Override
    public void bind(final ConfirmEmailViewHolderInfo info) {
    }

    public static BaseViewHolder create(ViewGroup parent, ConfirmEmailListener listener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_confirm_email, parent, false);
        return new ConfirmEmailViewHolder(view, listener);
    }

    public interface ConfirmEmailListener {
        void onResendClicked();
        void onDismissClicked();
    }
}
