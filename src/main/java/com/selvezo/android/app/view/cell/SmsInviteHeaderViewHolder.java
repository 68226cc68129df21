/*
 * Header cell that shows an SMS invite banner and sends its invite and close button clicks to an
 * SmsInviteListener. It carries no data: both listeners are set once in the constructor, and bind
 * does nothing.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;

public class SmsInviteHeaderViewHolder extends BaseViewHolder {

    public interface SmsInviteListener {
        public void onInviteClicked();

        public void onCloseClicked();
    }

    public SmsInviteHeaderViewHolder(ViewGroup parent, final SmsInviteListener listener) {
        // Inflated from the parent's context with attachToRoot false, leaving the RecyclerView to
        // attach it.
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_cell_header_sms_invite, parent, false));
        itemView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCloseClicked();
            }
        });
        itemView.findViewById(R.id.button_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onInviteClicked();
            }
        });
    }

    @Override
    public void bind(Object item) {
        // Do nothing
    }
}
