/*
 * Extends a look payload with a list of Garment2 instead of a single one. LookPayload writes the
 * look first, and the list follows as a typed list. The Parcel constructor reads super(in) first
 * and then the list with Garment2.CREATOR. GarmentsWanted is the concrete subclass and supplies
 * only a CREATOR.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.util.ParcelUtils;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class GarmentsPayload extends LookPayload {

    private List<Garment2> garments;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the look. The constructor calls super(in) first, so it finds the list at
        // the current parcel position.
        ParcelUtils.writeTypedList(dest, garments, flags);
    }

    public GarmentsPayload(Parcel in) {
        super(in);
        // Rebuilds each element with Garment2.CREATOR, in the order the list was written.
        this.garments = ParcelUtils.readTypedList(in, Garment2.CREATOR);
    }

    public List<Garment2> getGarments() {
        return garments;
    }

    public void setGarment(List<Garment2> garments) {
        this.garments = garments;
    }

    public GarmentsPayload() {
    }

    /**
     * Adds no fields. Its CREATOR rebuilds a GarmentsWanted from the look and the garment list
     * through the GarmentsPayload constructor.
     */
    public static class GarmentsWanted extends GarmentsPayload {
        public static final Parcelable.Creator<GarmentsWanted> CREATOR = new Parcelable.Creator<GarmentsWanted>() {
            @Override
            public GarmentsWanted createFromParcel(Parcel in) {
                return new GarmentsWanted(in);
            }

            @Override
            public GarmentsWanted[] newArray(int size) {
                return new GarmentsWanted[size];
            }
        };

        public GarmentsWanted(Parcel in) {
            super(in);
        }

        public GarmentsWanted() {
        }
    }
}
