/*
 * Extends a look payload with one optional Garment2. Parceling is layered: LookPayload writes the
 * look first and the garment follows, and the Parcel constructor calls super(in) before reading
 * the garment. GarmentWanted is the concrete type; it adds only its own CREATOR, so a parceled
 * object comes back as that class.
 */
package com.selvezo.android.app.model.payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.Garment2;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class GarmentPayload extends LookPayload {

    private Garment2 garment;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first. The superclass constructor consumes the look before this class reads
        // the garment, so reordering here would swap what each side reads.
        super.writeToParcel(dest, flags);
        ParcelUtils.writeNullableParcelable(dest, garment, flags);
    }

    public GarmentPayload(Parcel in) {
        super(in);
        // Runs after super(in) has read the look, which leaves the garment at the current parcel
        // position.
        this.garment = ParcelUtils.readNullableParcelable(in, Garment2.CREATOR);
    }

    public Garment2 getGarment() {
        return garment;
    }

    public void setGarment(Garment2 garment) {
        this.garment = garment;
    }

    public GarmentPayload() {
    }

    /**
     * Adds no fields. Its CREATOR rebuilds a GarmentWanted from the look and the garment through
     * the GarmentPayload constructor.
     */
    public static class GarmentWanted extends GarmentPayload {
        public static final Parcelable.Creator<GarmentWanted> CREATOR = new Parcelable.Creator<GarmentWanted>() {
            @Override
            public GarmentWanted createFromParcel(Parcel in) {
                return new GarmentWanted(in);
            }

            @Override
            public GarmentWanted[] newArray(int size) {
                return new GarmentWanted[size];
            }
        };

        public GarmentWanted(Parcel in) {
            super(in);
        }

        public GarmentWanted() {
        }
    }
}
