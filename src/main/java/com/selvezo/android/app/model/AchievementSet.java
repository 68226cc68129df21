/*
 * Holds a list of achievements and the user they belong to, built by Jackson from JSON (unknown
 * keys ignored) and passed between components as a Parcelable. The list goes into the parcel first
 * and the nullable user second, and the private Parcel constructor reads them back in that order
 * through ParcelUtils. addMockAchievement appends one filled-in sample achievement and creates the
 * list first if there is none.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AchievementSet implements Parcelable {

    //region Variables

    public List<Achievement> list;

    private User user;

    //endregion

    //region Accessors

    public List<Achievement> getList() {

        return list;
    }

    /**
     * The parameter is ArrayList rather than List, so a caller holding another List type must copy
     * it into an ArrayList first.
     */
    public void setList(ArrayList<Achievement> list) {

        this.list = list;
    }

    public User getUser() {

        return user;
    }

    public void setUser(User user) {

        this.user = user;
    }

    //endregion

    //region Lifecycle

    public AchievementSet() {

    }

    //endregion

    //region Handle parcel

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The list must be written before the user so that the reads in the private constructor
        // line up; readTypedList is given Achievement.CREATOR.
        ParcelUtils.writeTypedList(dest, list, flags);

        ParcelUtils.writeNullableParcelable(dest, user, flags);
    }

    private AchievementSet(Parcel in) {

        list = ParcelUtils.readTypedList(in, Achievement.CREATOR);

        user = ParcelUtils.readNullableParcelable(in, User.CREATOR);
    }

    public static final Creator<AchievementSet> CREATOR = new Creator<AchievementSet>() {

        public AchievementSet readAchievementSet(Parcel in) {

            return new AchievementSet(in);
        }

        public AchievementSet[] newAchievementSetArray(int size) {

            return new AchievementSet[size];
        }

        @Override
        public AchievementSet createFromParcel(Parcel source) {

            return readAchievementSet(source);
        }

        @Override
        public AchievementSet[] newArray(int size) {

            return newAchievementSetArray(size);
        }
    };

    //endregion

    //region Dummy data

    public void addMockAchievement() {


        Achievement achievement = new Achievement();

        achievement.setTitle("Achievement title");

        achievement.setDescription("This is a description of the achievement");

        achievement.setDescription_share("I won an achievement and I feel good!");

        achievement.setLevel(1);

        achievement.setType("wishlist");

        achievement.setName("");

        achievement.setPicture_url("");

        achievement.setShare_url("http://staging.example/sampleuser/badge/267");

        // Creating the list on demand lets the sample be added to a set whose list was never set,
        // such as one just built with the no-argument constructor.
        if (this.list == null) {
            this.list = new ArrayList<Achievement>();
        }

        this.list.add(achievement);
    }

    //endregion
}
