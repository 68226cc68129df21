/*
 * Pairs a list of users with a list of tags and carries them between Android components as a
 * Parcelable. It has no Jackson annotations.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

public class LastFollowings implements Parcelable {
	
    private List<User> users;
    private List<TagInfo2> tags;
    
    public LastFollowings() {}


	public List<User> getUsers() {
		return users;
	}


	public void setUsers(List<User> users) {
		this.users = users;
	}


	public List<TagInfo2> getTags() {
		return tags;
	}


	public void setTags(List<TagInfo2> tags) {
		this.tags = tags;
	}
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	ParcelUtils.writeTypedList(out, users, flags);
    	ParcelUtils.writeTypedList(out, tags, flags);
    }

    /**
     * Rebuilds instances through the private parcel constructor, the only other way to create one
     * besides the empty public constructor.
     */
    public static final Parcelable.Creator<LastFollowings> CREATOR = new Parcelable.Creator<LastFollowings>() {
        public LastFollowings createFromParcel(Parcel in) {
            return new LastFollowings(in);
        }
        public LastFollowings[] newArray(int size) {
            return new LastFollowings[size];
        }
    };

    private LastFollowings(Parcel in) {
    	users = ParcelUtils.readTypedList(in, User.CREATOR);
    	tags = ParcelUtils.readTypedList(in, TagInfo2.CREATOR);
    }
    
}
