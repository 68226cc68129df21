/*
 * Holds a reaction count and whether the current user reacted. It is read from JSON, passed as a
 * Parcelable, and compared by value over both fields.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Like implements Parcelable {
	
    private int count;
    private boolean user_has_reacted;
    
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public boolean isUser_has_reacted() {
		return user_has_reacted;
	}
	
	public void setUser_has_reacted(boolean user_has_reacted) {
		this.user_has_reacted = user_has_reacted;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The flag goes out as 1 or 0. The constructor reads count first and treats any value above 0
	 * as true.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
        out.writeInt(count);
        out.writeInt(user_has_reacted ? 1 : 0);
	}
	
	public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
		@Override
		public Like createFromParcel(Parcel in) {
			return new Like(in);
		}
		
		@Override
		public Like[] newArray(int size) {
			return new Like[size];
		}
	};
	
	Like(Parcel in) {
		count = in.readInt();
		user_has_reacted = in.readInt() > 0;
	}


	public Like() {}

    /**
     * Equal only to another Like of exactly the same class with the same count and flag. For
     * example, (3, true) equals (3, true) but not (3, false).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Like like = (Like)o;

        if (user_has_reacted != like.user_has_reacted) return false;
        if (count != like.count) return false;

        return true;
    }
}
