/*
 * Shows a Google Mobile Ads native express ad in a list cell. Each holder creates one
 * NativeExpressAdView and starts loading it in the constructor, sized from the parent's dimensions
 * at that moment. bind empties the cell and attaches the ad view only once loading has been
 * reported.
 */
package com.selvezo.android.app.view.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.AdmobAdViewHolderInfo;

public class AdmobAdViewHolder extends BaseViewHolder<AdmobAdViewHolderInfo> {

    /**
     * Set by onAdLoaded. A cell bound before that point stays empty until it is bound again.
     */
    private boolean adLoaded = false;
    private int viewWidth;
    private int viewHeight;
    private float density;
    private NativeExpressAdView adView;

    protected AdmobAdViewHolder(final View itemView, ViewGroup parent) {
        super(itemView);

        // Read at construction; an unmeasured parent yields 0 for both, which sends createAdSize
        // to the 200 by 200 case.
        viewWidth = parent.getWidth();
        viewHeight = parent.getHeight();
        density = parent.getContext().getResources().getDisplayMetrics().density;

        adView = new NativeExpressAdView(itemView.getContext());
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        adView.setAdSize(createAdSize());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    @Override
    public void bind(AdmobAdViewHolderInfo data) {
        ViewGroup vg = ((ViewGroup) itemView);

        if (vg.getChildCount() > 0) {
            vg.removeAllViews();
        }

        // A view can have only one parent, so the ad is detached from any previous cell before
        // addView.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // Only attach the ad once it has finished loading
        if (adLoaded) {
            vg.addView(adView);
        }
    }

    public AdSize createAdSize() {
        // When taller than wide, the width is 90% of the parent converted to dp: 1080 px at
        // density 3 gives 324 by 250.
        if (viewWidth < viewHeight){
            return new AdSize((int) (viewWidth * 0.9 / density), 250);
        } else{
            return new AdSize(200, 200);
        }
    }

    public static BaseViewHolder create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_admob_ad, parent, false);

        return new AdmobAdViewHolder(v, parent);
    }
}
