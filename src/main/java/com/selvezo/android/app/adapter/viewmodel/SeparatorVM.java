/*
 * A SEGMENT_EXPLORE item whose value, Content, carries a title and an optional subtitle as
 * CharSequences. The public constructors set only the title, from a string resource or a plain
 * string, and leave the subtitle null. Content parcels both fields, title first, and reads them
 * back in that order.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.util.ParcelUtils;

public class SeparatorVM extends BaseViewModel<SeparatorVM.Content> {

    /**
     * getText keeps any styling in the resource, unlike getString.
     */
    public SeparatorVM(Context context, int stringRes) {
        super(new Content(context.getText(stringRes)), ViewType.SEGMENT_EXPLORE);
    }

    public SeparatorVM(String title) {
        super(new Content(title), ViewType.SEGMENT_EXPLORE);
    }

    /**
     * The base class uses this to write and read the Content before the type ordinal.
     */
    @Override
    public Creator<Content> valueCreator() {
        return Content.CREATOR;
    }

    private SeparatorVM(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<SeparatorVM> CREATOR = new SeparatorCreator();

    public static class SeparatorCreator implements Parcelable.Creator<SeparatorVM> {
        @Override
        public SeparatorVM createFromParcel(Parcel parcel){
            return new SeparatorVM(parcel);
        }
        @Override
        public SeparatorVM[] newArray(int size){
            return new SeparatorVM[size];
        }
    }

    /**
     * Parcelable holder for the separator text; the text field backs getTitle.
     */
    public static class Content implements Parcelable {
        private final CharSequence text;
        private final CharSequence subtitle;

        public Content(CharSequence text, CharSequence subtitle) {
            this.text = text;
            this.subtitle = subtitle;
        }

        /**
         * Leaves the subtitle null.
         */
        public Content(CharSequence text) {
            this(text, null);
        }

        public CharSequence getTitle() {
            return text;
        }

        public CharSequence getSubtitle() {
            return subtitle;
        }

        /**
         * Must read in the order writeToParcel writes: title, then subtitle.
         */
        public Content(Parcel parcel){
            this.text = ParcelUtils.readCharSequence(parcel);
            this.subtitle = ParcelUtils.readCharSequence(parcel);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags){

            ParcelUtils.writeCharSequence(parcel, text, flags);
            ParcelUtils.writeCharSequence(parcel, subtitle, flags);
        }

        public static final Parcelable.Creator<Content> CREATOR = new ContentCreator();

        public static class ContentCreator implements Parcelable.Creator<Content> {
            @Override
            public Content createFromParcel(Parcel parcel){
                return new Content(parcel);
            }
            @Override
            public Content[] newArray(int size){
                return new Content[size];
            }
        }

    }
}
