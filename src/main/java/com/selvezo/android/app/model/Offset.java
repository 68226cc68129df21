/*
 * Holds a paging position for list requests: a minimum date, a count offset and a list of ids to
 * exclude. The id list is kept as a JSON array string, and the list field is rebuilt from that
 * string each time getExclude_ids is called. The same string is what travels through the Parcel
 * and what equals compares.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ObjectUtils;
import com.selvezo.android.app.util.log.Analytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Offset implements Parcelable {

    // Members
    private String min_date;
    /**
     * A cache of the ids; getExclude_ids replaces it on every call with a list parsed from
     * exclude_ids_string.
     */
    private ArrayList<String> exclude_id;
    private String exclude_ids_string;
    private int offset;

    public String getExclude_ids_string() {
        return exclude_ids_string;
    }

    public void setExclude_id_string(String exclude_ids_string) {
        this.exclude_ids_string = exclude_ids_string;
    }

    /**
     * Writes the ids into the JSON string as well, so the ids ["a", "b"] are stored as the text
     * ["a","b"].
     */
    void setExclude_id(ArrayList<String> exclude_id) {
        this.exclude_id = exclude_id;

        JSONArray jsonArray = new JSONArray();
        for (String id : exclude_id) {
            jsonArray.put(id);
        }

        this.exclude_ids_string = jsonArray.toString();
    }

    /**
     * Parses the JSON string into a new list each time; a null string gives an empty list, and a
     * malformed string is logged and returns the ids parsed before the error.
     */
    public ArrayList<String> getExclude_ids() {
        this.exclude_id = new ArrayList<>();

        try {
            if (this.exclude_ids_string == null) {
                return this.exclude_id;
            }

            JSONArray jsonArray = new JSONArray(exclude_ids_string);
            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getString(i);
                this.exclude_id.add(id);
            }
        } catch (JSONException e) {
            Analytics.logException(e);
        }

        return this.exclude_id;
    }

    public String getMin_date() {
        return min_date;
    }

    public void setMin_date(String min_date) {
        this.min_date = min_date;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Starts at offset 0 with an empty min_date rather than null.
     */
    public Offset() {
        this.offset = 0;
        this.min_date = "";
    }

    @Override
    public int hashCode() {
        // Hashes only min_date, which stays consistent with equals because equal offsets always
        // share min_date.
        return min_date.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.min_date);
        // The id list is taken from the JSON string, so it is the string's content that travels
        // through the parcel.
        dest.writeStringList(getExclude_ids());
        dest.writeInt(this.offset);
    }

    public static final Parcelable.Creator<Offset> CREATOR
        = new Parcelable.Creator<Offset>() {

        @Override
        public Offset createFromParcel(Parcel in) {
            return new Offset(in);
        }

        @Override
        public Offset[] newArray(int size) {
            return new Offset[size];
        }
    };

    private Offset(Parcel in) {
        this.min_date = in.readString();

        ArrayList<String> excluded_id = new ArrayList<>();
        in.readStringList(excluded_id);
        // Goes through the setter so that exclude_ids_string is rebuilt from the ids read back.
        this.setExclude_id(excluded_id);

        this.offset = in.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Offset that = (Offset) o;

        // Compares min_date, then the id lists, then the JSON strings; the list comparison calls
        // getExclude_ids, which rebuilds the list field of both objects.
        return ObjectUtils.equalsNullSafe(
            this.min_date, that.min_date) &&
            ObjectUtils.equalsNullSafe(
                this.getExclude_ids(), that.getExclude_ids()) &&
                ObjectUtils.equalsNullSafe(
                    this.exclude_ids_string, that.exclude_ids_string);
    }
}
