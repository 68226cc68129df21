/*
 * Feed card holder that adds a buy area to the look content bound by its base class, showing the
 * look's tip and reporting clicks on it to the listener's tip callback. The constructor finds the
 * buy layout, attaches its click handler and wraps it in an ItemView. Each bind stores the item's
 * tip in a field that the click handler reads, so a click reports the tip from the most recent
 * bind.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.TipViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.log.Analytics;

public class BuyViewHolder extends LookViewHolder2<TipViewHolderInfo> {

    private static final String TAG = BuyViewHolder.class.getName();
    private ViewGroup buyLayout;
    private ItemView tipLinkBinder;
    Tip2 tip;

    public BuyViewHolder(View itemView, LookActionListener listener, boolean followInFeed) {
        super(itemView, listener, followInFeed);
        this.buyLayout = (ViewGroup) itemView.findViewById(R.id.buyLayout);
        bindListeners();
        itemView.setTag(this);

        tipLinkBinder = new ItemView(buyLayout, listener);
    }

    @Override
    public void bind(TipViewHolderInfo item) {
        super.bind(item);
        bindTip(item);
    }

    private void bindListeners() {
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onTipClick(tip);
            }
        });
    }

    private void bindTip(TipViewHolderInfo item) {
        // The tip is assigned before the checks, so a null tip is stored as well and a later click
        // passes null to onTipClick.
        tip = item.getTip();
        if (tip == null) {
            Analytics.logMessage(TAG, "This look has no tip but it should! " + item.getLook().getId());
        } else if (tip.getLink() != null) {
            tipLinkBinder.bind(tip);
        }
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params and the caller adds the
     * view.
     */
    public static BuyViewHolder create(LayoutInflater inflater, ViewGroup parent, LookActionListener listener, boolean followCallbacks) {
        View view = inflater.inflate(R.layout.cardview_feedlook_buy, parent, false);
        return new BuyViewHolder(view, listener, followCallbacks);
    }

}
