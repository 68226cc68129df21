/*
 * Shows a native ad inside a feed card. create inflates the card layout and wraps it in a holder.
 * bind does nothing, so ad content arrives only through renderAd, which fills the card's container
 * from a NativeAd.
 */
package com.selvezo.android.app.view.cell;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.AudienceNetworkAdViewHolderInfo;
import com.selvezo.android.app.application.SelveZoApp;

/**
 * Facebook Audience Network native Ad view wrapper
 */
public class AdViewHolder extends BaseViewHolder<AudienceNetworkAdViewHolderInfo> {

    private CardView adContainer;

    protected AdViewHolder(final View view) {
        super(view);
        adContainer = (CardView) view.findViewById(R.id.ad_unit);
    }

    @Override
    public void bind(final AudienceNetworkAdViewHolderInfo info) {
    }

    public static BaseViewHolder create(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_audience_network_ad, parent, false);
        return new AdViewHolder(view);
    }

    public void renderAd(NativeAd ad) {
        // Clearing first keeps a recycled card from stacking a new ad over an older one, and
        // passing null leaves the card empty.
        adContainer.removeAllViews(); // remove previous ad if present
        if (ad != null) {
            final View nativeAdView = NativeAdView.render(SelveZoApp.getInstance(), ad, NativeAdView.Type.HEIGHT_300);
            adContainer.addView(nativeAdView);
        }
    }
}
