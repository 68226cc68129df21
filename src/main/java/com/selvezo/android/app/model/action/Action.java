/*
 * Holds one action entry read from JSON: a do URL, an undo URL, a plain URL, a count, a done flag
 * and an object type. Jackson skips any JSON property that has no matching field. The same six
 * fields are written to an Android Parcel and read back in one fixed order, so writeToParcel and
 * the private Parcel constructor must always be changed together.
 */
package com.selvezo.android.app.model.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Action implements Parcelable {

    private String urlDo;
    private String urlUndo;
    private String url;
    private int count;
    private boolean done;
    private String objectType;

    public String getUrlDo() {
        return urlDo;
    }

    public void setUrlDo(String urlDo) {
        this.urlDo = urlDo;
    }

    public String getUrlUndo() {
        return urlUndo;
    }

    public void setUrlUndo(String urlUndo) {
        this.urlUndo = urlUndo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order urlDo, urlUndo, url, count, done, objectType is the parcel layout, and the
        // private constructor reads in exactly this sequence. A single mismatch would shift every
        // later value into the wrong field.
        ParcelUtils.writeNullableString(dest, urlDo);
        ParcelUtils.writeNullableString(dest, urlUndo);
        ParcelUtils.writeNullableString(dest, url);
        dest.writeInt(count);
        ParcelUtils.writeBoolean(dest, done);
        ParcelUtils.writeNullableString(dest, objectType);
    }

    public static final Parcelable.Creator<Action> CREATOR
            = new Parcelable.Creator<Action>() {
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * Reached only through CREATOR, and it mirrors writeToParcel read for read.
     */
    private Action(Parcel in) {
        this.urlDo = ParcelUtils.readNullableString(in);
        this.urlUndo = ParcelUtils.readNullableString(in);
        this.url = ParcelUtils.readNullableString(in);
        this.count = in.readInt();
        this.done = ParcelUtils.readBoolean(in);
        this.objectType = ParcelUtils.readNullableString(in);
    }

    /**
     * Jackson uses this empty constructor and then fills each field through its setter.
     */
    public Action() {
    }
}
