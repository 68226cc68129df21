/*
 * The marketing variant of the notification cell: it inflates its own layout, runs the base
 * binding, then puts the notification message into an extra text view.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.NotificationVM;

public class NotificationMarketingViewHolder extends NotificationViewHolder {

    private final TextView messageView;

    public NotificationMarketingViewHolder(ViewGroup parent, NotificationActionListener listener) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_cell_notification_marketing, parent, false), listener);

        this.messageView = (TextView) itemView.findViewById(R.id.messageTextView);
    }


    @Override
    public void bind(NotificationVM data) {
        super.bind(data);

        this.messageView.setText(data.getValue().getMessage());

        // This must follow super.bind, which writes the temp title into this view; this line then
        // overwrites it with the trigger's name, the message being shown below.
        this.notificationTextView.setText(data.getValue().getTrigger_info().getName());
    }
}
