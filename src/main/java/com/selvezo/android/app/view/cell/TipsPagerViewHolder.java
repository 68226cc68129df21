/*
 * Feed card holder that pages horizontally through a look's tips, one ItemView per page, with an
 * underline indicator below. The inline PagerAdapter reads the holder's current item, so bind only
 * resets the page when the item changes and calls notifyDataSetChanged. A bounce animation repeats
 * to hint that the pager scrolls, until any page selection turns the stored preference off.
 */
package com.selvezo.android.app.view.cell;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.selvezo.android.app.R;
import com.selvezo.android.app.adapter.viewmodel.feed.TipsViewHolderInfo;
import com.selvezo.android.app.api.LookActionListener;
import com.selvezo.android.app.model.Tip2;
import com.selvezo.android.app.util.AppPreferences;

public class TipsPagerViewHolder extends LookViewHolder2<TipsViewHolderInfo> {

    private final ViewPager pager;
    private final UnderlinePageIndicator indicator;
    private final android.support.v4.view.PagerAdapter pagerAdapter;
    private final AppPreferences helper;

    TipsPagerViewHolder(View itemView, final LookActionListener listener, boolean followCallbacks) {
        super(itemView, listener, followCallbacks);
        pager = (ViewPager) itemView.findViewById(R.id.tipsViewPager);
        indicator = (UnderlinePageIndicator) itemView.findViewById(R.id.linePageIndicator);
        pagerAdapter = new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                // Zero before the first bind, since item is null until then.
                return item == null ? 0 : item.getTips().size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = createTipView(position, container);
                // The pager does not add pages itself; the adapter adds the view and returns it as
                // the key that isViewFromObject compares.
                container.addView(view);
                return view;
            }

            private View createTipView(int position, ViewGroup container) {
                // Each page gets a fresh layout and ItemView, and nothing is reused after
                // destroyItem.
                Tip2 tip = item.getTips().get(position);
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_tip_link, container, false);
                ItemView holder = new ItemView(view, listener);
                holder.bind(tip);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so pages
                // never show tips from a previous item.
                return POSITION_NONE;
            }
        };
        // Bind pager holder
        pager.setAdapter(pagerAdapter);
        indicator.setFades(false);
        indicator.setViewPager(pager);
        // The listener goes to the indicator because the indicator is attached to the pager and
        // forwards its page events.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any selection turns the hint off, including the reset to page 0 in bind when the
                // pager was on another page.
                helper.setAnimateTipsPagingInFeed(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Assigned after the listener is registered; the listener reads it only on a page event,
        // which comes later.
        helper = AppPreferences.getInstance(pager.getContext());
        bindListeners();
    }

    public static TipsPagerViewHolder createTips(ViewGroup parent, LookActionListener listener, boolean followCallback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_look_tips, parent, false);
        return new TipsPagerViewHolder(view, listener, followCallback);
    }

    public static TipsPagerViewHolder createWishes(ViewGroup parent, LookActionListener listener, boolean followCallback) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_look_wishes, parent, false);
        return new TipsPagerViewHolder(view, listener, followCallback);
    }

    @Override
    public void bind(TipsViewHolderInfo item) {
        // Only a different item resets to the first page; binding the same item again keeps the
        // current page.
        if (item != this.item) {
            pager.setCurrentItem(0);
        }
        super.bind(item);
        // Bind pager holder
        pagerAdapter.notifyDataSetChanged();
    }

    // Repeats a bounce hint on the pager every two seconds while the preference allows it
    private void bindListeners() {
        // The chain starts in the constructor and ends at the first run that finds the preference
        // off; it does not depend on bind.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helper.isAnimateTipsPagingInFeed()) {
                    pager.setAlpha(0.8f);
                    // Each run starts 50 px to the right at 80% opacity and springs back to
                    // position 0 and full opacity over 600 ms.
                    pager.setTranslationX(50);
                    pager.animate().translationX(0).setDuration(600).alpha(1)
                            .setInterpolator(new BounceInterpolator());
                    bindListeners();
                }
            }
        }, 2000);
    }

}
