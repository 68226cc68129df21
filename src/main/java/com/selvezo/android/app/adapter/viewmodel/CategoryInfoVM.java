/*
 * Wraps a TagCategory as an EXPLORE_CELL_CATEGORY item that can be parcelled, with
 * TagCategory.CREATOR used to read the wrapped value back.
 */
package com.selvezo.android.app.adapter.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvezo.android.app.model.TagCategory;

public class CategoryInfoVM extends BaseViewModel<TagCategory> {

    public CategoryInfoVM(TagCategory item) {
        super(item, ViewType.EXPLORE_CELL_CATEGORY);
    }

    public static final Parcelable.Creator<CategoryInfoVM> CREATOR = new CategoryInfoCreator();

    private CategoryInfoVM(Parcel parcel) {
        super(parcel);
    }

    @Override
    public Creator<TagCategory> valueCreator() {
        return TagCategory.CREATOR;
    }

    /**
     * Rebuilds instances through the private parcel constructor, where the base class reads the
     * category first and the type ordinal after it.
     */
    public static class CategoryInfoCreator implements Parcelable.Creator<CategoryInfoVM> {
        @Override
        public CategoryInfoVM createFromParcel(Parcel parcel){
            return new CategoryInfoVM(parcel);
        }
        @Override
        public CategoryInfoVM[] newArray(int size){
            return new CategoryInfoVM[size];
        }
    }
}
