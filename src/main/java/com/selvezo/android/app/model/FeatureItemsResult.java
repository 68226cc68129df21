/*
 * Wraps a list of Trigger objects parsed from JSON, passes it through a Parcel as one typed list,
 * and compares two results by that list alone.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ObjectUtils;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureItemsResult implements Parcelable {

	private List<Trigger> items;

	public List<Trigger> getItems() {
		return items;
	}

	public void setItems(List<Trigger> items) {
		this.items = items;
	}

	public FeatureItemsResult() {}

	private FeatureItemsResult(Parcel in) {
		items = ParcelUtils.readTypedList(in, Trigger.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeTypedList(dest, items, flags);
	}

	@Override
	public boolean equals(Object o) {
		// There is no same-reference shortcut. A null argument or a subclass instance compares
		// unequal because the exact runtime classes must match.
		if (o == null || getClass() != o.getClass()) return false;
		FeatureItemsResult that = (FeatureItemsResult) o;
		return ObjectUtils.equalsNullSafe(items, that.items);
	}

	@Override
	public int hashCode() {
		// Hashes only items, the sole field equals looks at; a null list hashes to 0.
		return items != null ? items.hashCode() : 0;
	}

	public static Creator<FeatureItemsResult> CREATOR = new Creator<FeatureItemsResult>() {
		@Override
		public FeatureItemsResult createFromParcel(Parcel source) {
			return new FeatureItemsResult(source);
		}

		@Override
		public FeatureItemsResult[] newArray(int size) {
			return new FeatureItemsResult[size];
		}
	};
}
