/*
 * Holds a feed together with the user it belongs to, on top of the state held by FeedContainer.
 * Parcelling is layered: the superclass writes and reads its part first, then this class handles
 * feed and user, either of which may be null. The user is restored through User.CREATOR, so its
 * concrete type survives the round trip. Two instances are equal when they are the same class and
 * their feed and user match, with null matching null.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ObjectUtils;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserContent extends FeedContainer implements Parcelable {

    public UserContent() {
    }
    
    private Feed feed;

    private User user;

    @Override
    public Feed getFeed() {
        return feed;
    }

    @Override
    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data must come first because the protected Parcel constructor calls super(in)
        // before it reads feed and user.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeNullableParcelable(dest, this.feed, flags);
        ParcelUtils.writeNullableParcelable(dest, this.user, flags);
    }

    protected UserContent(Parcel in) {
        super(in);
        this.feed = ParcelUtils.readNullableParcelable(in, Feed.CREATOR);
        this.user = ParcelUtils.readNullableParcelable(in, User.CREATOR);
    }

    public static final Creator<UserContent> CREATOR = new Creator<UserContent>() {

        @Override
        public UserContent createFromParcel(Parcel source) {
            return new UserContent(source);
        }

        @Override
        public UserContent[] newArray(int size) {
            return new UserContent[size];
        }

    };

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Comparing getClass means an instance of a subclass never equals a plain UserContent,
        // even with the same feed and user. State held by FeedContainer plays no part in the
        // comparison.
        if (o != null && getClass() == o.getClass()) {
            UserContent userContentCheck = (UserContent) o;
            if (ObjectUtils.equalsNullSafe(this.feed, userContentCheck.feed)
                    && ObjectUtils.equalsNullSafe(this.user, userContentCheck.user)) {
                result = true;
            }
        }
        return result;
    }

}
