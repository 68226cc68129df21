/*
 * Describes one tab of a user's profile content: the title, the empty-state image and two
 * empty-state messages (one used when the profile is the current user's, one for someone else's),
 * plus the statistic the tab counts. getBrandOrUserFilters is the entry point; it picks the brand
 * set or the ordinary-user set, and each private factory fills in one fixed tab. Every instance
 * carries a Stat, a WishStat or both, and getStat prefers the WishStat. Instances travel between
 * components as Parcelables, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.selvezo.android.app.fragment.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.R;
import com.selvezo.android.app.model.User;
import com.selvezo.android.app.model.stat.Stat;
import com.selvezo.android.app.model.stat.UserStats;
import com.selvezo.android.app.model.stat.WishStat;
import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

public class FilterInfo implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor and sizes arrays for
     * createTypedArray callers.
     */
    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel source) {
            return new FilterInfo(source);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };
    private static final String LOG_TAG = "FILTER_INFO";



    private final int noContentStringCurrentUserResId;
    private final int noContentStringOtherUserResId;
    private final String filter;
    private final int titleResId;
    private final int noContentDrawableResId;
    private final Stat stat;
    private final WishStat wishStat;

    /**
     * At least one of stat and wishStat must be non-null, otherwise this throws
     * NullPointerException with a message naming the filter, such as "like stat is null", and no
     * instance is returned.
     */
    private FilterInfo(String filter, int noContentStringCurrentUserResId, int
                       noContentStringOtherUserResId, int titleResId, int noContentDrawableResId,
                       Stat stat, WishStat wishStat) {
        this.noContentStringOtherUserResId = noContentStringOtherUserResId;
        this.noContentStringCurrentUserResId = noContentStringCurrentUserResId;
        this.titleResId = titleResId;
        this.noContentDrawableResId = noContentDrawableResId;
        this.stat = stat;
        this.filter = filter;
        this.wishStat = wishStat;
        if (stat == null && wishStat == null) {
            throw new NullPointerException(filter + " stat is null");
        }
    }

    /**
     * Returns an empty array when the user, its stats or its likes stat is null. Likes is checked
     * first because both sets include the likes tab, whose constructor would otherwise throw.
     * Brands get catalog then likes (two tabs), and other users get likes, wants and wish (three
     * tabs).
     */
    public static FilterInfo[] getBrandOrUserFilters(User user) {
        if (user != null) {
            UserStats stats = user.getStats();
            if (stats!= null && stats.getLikes() != null) {
                return user.isBrand() ? getFiltersBrand(stats) : getFiltersUser(stats);
            }
        }

        return new FilterInfo[] {};
    }

    /**
     * The array order is the tab order. If getWants or getWish returns null, the constructor
     * throws, because neither stat is then set.
     */
    private static FilterInfo[] getFiltersUser(UserStats stats) {
        return new FilterInfo[]{
            getFilterLikes(stats),
            getFilterWants(stats),
            getFilterWish(stats)
        };
    }

    /**
     * Brands show the catalog tab before likes. A null catalog stat makes the constructor throw.
     */
    private static FilterInfo[] getFiltersBrand(UserStats stats) {
        return new FilterInfo[] {
                getFilterCatalog(stats),
                getFilterLikes(stats)
        };
    }

    private static FilterInfo getFilterLikes(UserStats stats) {
        return new FilterInfo("like", R.string.no_looks_liked_me, R.string.no_looks_liked, R.string.likes, R.drawable.icon_like_empty, stats.getLikes(), null);
    }

    private static FilterInfo getFilterWants(UserStats stats) {
        return new FilterInfo("ask", R.string.no_ask_yet_me, R.string.no_ask_yet, R.string.asks, R.drawable.icon_want_empty, stats.getWants(), null);
    }

    /**
     * The only tab built from a WishStat, with the plain stat left null.
     */
    private static FilterInfo getFilterWish(UserStats stats) {
        return new FilterInfo("wish", R.string.no_wish_yet_me, R.string.no_wish_yet_other, R.string.wish_uppercase, R.drawable.icon_wishlist_empty, null, stats.getWish());
    }

    private static FilterInfo getFilterCatalog(UserStats stats) {
        return new FilterInfo("catalog", R.string.brand_empty_tips_self, R.string.brand_empty_tips_other, R.string.products, R.drawable.icon_catalog_empty, stats.getCatalog(), null);
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getNoContentDrawableResId() {
        return noContentDrawableResId;
    }

    public int getNoContentStringCurrentUserResId() {
        return noContentStringCurrentUserResId;
    }

    public int getNoContentStringOtherUserResId() {
        return noContentStringOtherUserResId;
    }

    /**
     * A non-null wishStat wins over stat, so the wish tab reports its WishStat, which the return
     * type shows is a kind of Stat.
     */
    public Stat getStat() {
        return this.wishStat != null ? wishStat : stat;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Combines a fixed prefix with the filter name, giving for example "logicFragmentFilterlike"
     * for the likes tab.
     */
    public String getTag() {
        return "logicFragmentFilter" + getFilter();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noContentStringCurrentUserResId);
        dest.writeInt(noContentStringOtherUserResId);
        dest.writeString(filter);
        dest.writeInt(titleResId);
        dest.writeInt(noContentDrawableResId);
        // Each filter leaves one of the two stats null, so both are written through the nullable
        // helper.
        ParcelUtils.writeNullableParcelable(dest, this.stat, flags);
        ParcelUtils.writeNullableParcelable(dest, this.wishStat, flags);
    }

    /**
     * Unlike the other constructor, this one does not check that a stat is present. It trusts
     * whatever writeToParcel wrote.
     */
    private FilterInfo(Parcel in) {
        noContentStringCurrentUserResId = in.readInt();
        noContentStringOtherUserResId = in.readInt();
        filter = in.readString();
        titleResId = in.readInt();
        noContentDrawableResId = in.readInt();
        Analytics.logDebug(LOG_TAG, "reading stat");
        stat = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        wishStat = ParcelUtils.readNullableParcelable(in, WishStat.CREATOR);
        Analytics.logDebug(LOG_TAG, "has read stat");
    }
}
