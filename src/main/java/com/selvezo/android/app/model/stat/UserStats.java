/*
 * Groups a user's eight counters, mostly plain stats plus a following breakdown and a wish counter
 * that also carries a price. Jackson fills the fields from JSON, ignoring unknown properties, and
 * Android parcels copy them between components. writeToParcel and the private parcel constructor
 * must keep the same field order, since a parcel holds no names. Each field may be null, and the
 * nullable helpers carry that through.
 */
package com.selvezo.android.app.model.stat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;
import com.selvezo.android.app.util.log.Analytics;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserStats
        implements Parcelable {

    private static final String LOG_TAG = "USER_STATS";

    private Stat followers;
    /**
     * Typed as the breakdown class rather than a plain stat, so the parcel read below must use its
     * own creator.
     */
    private FollowingStat following;
    private Stat points;
    private Stat tips;
    /**
     * Holds the price-carrying subclass, so reading it needs the subclass creator to get the price
     * back.
     */
    private WishStat wish;
    private Stat catalog;
    private Stat wants;
    private Stat likes;

    public UserStats() {
    }

    public Stat getFollowers() {
        return followers;
    }

    public void setFollowers(Stat followers) {
        this.followers = followers;
    }

    public FollowingStat getFollowing() {
        return following;
    }

    public void setFollowing(FollowingStat following) {
        this.following = following;
    }

    public Stat getPoints() {
        return points;
    }

    public void setPoints(Stat points) {
        this.points = points;
    }

    public Stat getTips() {
        return tips;
    }

    public void setTips(Stat tips) {
        this.tips = tips;
    }

    public WishStat getWish() {
        return wish;
    }

    public void setWish(WishStat wish) {
        this.wish = wish;
    }

    public Stat getCatalog() {
        return catalog;
    }

    public void setCatalog(Stat catalog) {
        this.catalog = catalog;
    }

    public Stat getWants() {
        return wants;
    }

    public void setWants(Stat wants) {
        this.wants = wants;
    }

    public Stat getLikes() {
        return likes;
    }

    public void setLikes(Stat likes) {
        this.likes = likes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight fields in a fixed order: followers, following, points, tips, wish, catalog,
     * wants, likes. Any new field must be added at the same position here and in the constructor,
     * or every later field reads the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeNullableParcelable(out, followers, flags);
        ParcelUtils.writeNullableParcelable(out, following, flags);
        ParcelUtils.writeNullableParcelable(out, points, flags);
        ParcelUtils.writeNullableParcelable(out, tips, flags);
        ParcelUtils.writeNullableParcelable(out, wish, flags);
        ParcelUtils.writeNullableParcelable(out, catalog, flags);
        ParcelUtils.writeNullableParcelable(out, wants, flags);
        ParcelUtils.writeNullableParcelable(out, likes, flags);
    }

    /**
     * Builds instances only through the private parcel constructor and sized arrays through a
     * plain array allocation.
     */
    public static final Creator<UserStats> CREATOR
            = new Creator<UserStats>() {

        @Override
        public UserStats createFromParcel(Parcel parcel) {
            return readUserStats(parcel);
        }

        @Override
        public UserStats[] newArray(int i) {
            return newUserStatsArray(i);
        }

        public UserStats readUserStats(Parcel in) {
            return new UserStats(in);
        }

        public UserStats[] newUserStatsArray(int size) {
            return new UserStats[size];
        }

    };

    /**
     * Logs a debug line on each read, then restores the fields in write order.
     */
    private UserStats(Parcel in) {
        Analytics.logDebug(LOG_TAG, "reading user stats");
        followers = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        // Uses the breakdown class's creator because this slot was written as that type, not as a
        // plain stat.
        following = ParcelUtils.readNullableParcelable(in, FollowingStat.CREATOR);
        points = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        tips = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        // Uses the subclass creator so the price written after the base stat data is read back
        // too.
        wish = ParcelUtils.readNullableParcelable(in, WishStat.CREATOR);
        catalog = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        wants = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
        likes = ParcelUtils.readNullableParcelable(in, Stat.CREATOR);
    }
}
