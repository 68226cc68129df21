/*
 * Holds one tutorial step: its target view, by id or by tag, plus its text and key. It is carried
 * across a Parcel so the step list can travel in fragment arguments and saved state.
 */
package com.selvezo.android.app.util.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

/**
 * Represents a step in the context tutorial.
 * 
 * A step is a text box to be displayed, and a target view to be highlighted.
 */
class TutorialStep implements Parcelable {

    /**
     * -1 marks a step targeted by tag; TutorialFragment looks views up by id only when this value
     * is above 0.
     */
    private final int viewId;
    /**
     * Null for steps targeted by id.
     */
    private final String viewTag;
    private final CharSequence text;
    private final String key;

    TutorialStep(int viewId, CharSequence text, String key) {
        this.viewId = viewId;
        this.text = text;
        this.key = key;
        this.viewTag = null;
    }

    public TutorialStep(String viewTag, CharSequence text, String key) {
        this.viewId = -1;
        this.viewTag = viewTag;
        this.text = text;
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. key and tag
        // use the nullable helpers because the tag is null for steps targeted by id.
        dest.writeInt(viewId);
        ParcelUtils.writeCharSequence(dest, text, flags);
        ParcelUtils.writeNullableString(dest, key);
        ParcelUtils.writeNullableString(dest, viewTag);
    }

    private TutorialStep(Parcel in) {
        // Reads the fields back in exactly the order writeToParcel wrote them.
        this.viewId = in.readInt();
        this.text = ParcelUtils.readCharSequence(in);
        this.key = ParcelUtils.readNullableString(in);
        this.viewTag = ParcelUtils.readNullableString(in);
    }

    /**
     * Gets the ID of the target view.
     *
     * @return Target view ID.
     */
    public int getViewId() {
        return viewId;
    }

    public String getViewTag() {
        return viewTag;
    }

    /**
     * Gets the text of the step.
     *
     * @return Text of the step.
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * The key serves as a constant identifier of the step. It is used
     * to keep track of previously completed steps, so that the tutorial
     * does not show them again.
     *
     * @return Key of the step.
     */
    public String getKey() {
        return key;
    }

    /**
     * Required by Parcelable; it lets getParcelableArrayList rebuild the steps from a Bundle.
     */
    public static final Creator<TutorialStep> CREATOR = new Creator<TutorialStep>() {
        @Override
        public TutorialStep createFromParcel(Parcel source) {
            return new TutorialStep(source);
        }

        @Override
        public TutorialStep[] newArray(int size) {
            return new TutorialStep[size];
        }
    };
}
