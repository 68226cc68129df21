/*
 * Holds one page of feed items together with an Offset, parsed from JSON and moved through a
 * Parcel. The parcel layout puts the item list first and the offset second, and the Parcel
 * constructor reads them back in that order.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ObjectUtils;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feed implements Parcelable {

	private Offset offset;
	private List<FeedItem> list;

	public Offset getOffset() {
		return offset;
	}

	public void setOffset(Offset offset) {
		this.offset = offset;
	}

	public List<FeedItem> getList() {
		return list;
	}

	public void setList(List<FeedItem> list) {
		this.list = list;
	}

	public Feed() {
	}

	@Override
	public int hashCode() {
		// Hashes only the offset, a subset of what equals compares. Two feeds with the same offset
		// but different lists share a hash code.
		return offset != null ? offset.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeTypedList(dest, list, flags);
		// The offset goes after the list, so adding a field between them must be mirrored in the
		// Parcel constructor.
		ParcelUtils.writeNullableParcelable(dest, offset, flags);
	}

	public Feed(Parcel in) {
		list = ParcelUtils.readTypedList(in, FeedItem.CREATOR);
		offset = ParcelUtils.readNullableParcelable(in, Offset.CREATOR);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) return false;
		Feed feed = (Feed) o;
		return  ObjectUtils.equalsNullSafe(list, feed.list) &&
				ObjectUtils.equalsNullSafe(offset, feed.offset);
	}

	public static final Creator<Feed> CREATOR = new Creator<Feed>() {
		@Override
		public Feed createFromParcel(Parcel in) {
			return new Feed(in);
		}

		@Override
		public Feed[] newArray(int size) {
			return new Feed[size];
		}
	};
}
