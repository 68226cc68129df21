// Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads), which no registry here
// serves. It is an ad service that fills nothing: loadAd never reports a loaded ad, so the view
// stays an empty FrameLayout.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad is ever filled, so the listener is never told of a loaded ad.
     */
    public void loadAd(AdRequest request) {
    }
}
