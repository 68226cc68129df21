/*
 * Wraps a single Feed so that a JSON object with a feed property can be deserialized and then
 * moved through a Parcel.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedContainer implements Parcelable {

	FeedContainer(Parcel in) {
		// Parcel.writeParcelable stores the class name before the data, so reading needs a class
		// loader that can find Feed. A null feed written earlier reads back as null.
		feed = in.readParcelable(Feed.class.getClassLoader());
	}

	FeedContainer(){}

	private Feed feed;

	public Feed getFeed() {
		return feed;
	}

	public void setFeed(Feed feed) {
		this.feed = feed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(feed, flags);
	}

	public static final Creator<FeedContainer> CREATOR = new Creator<FeedContainer>() {
		@Override
		public FeedContainer createFromParcel(Parcel in) {
			return new FeedContainer(in);
		}

		@Override
		public FeedContainer[] newArray(int size) {
			return new FeedContainer[size];
		}
	};
}
