/*
 * Models one garment that Jackson reads from JSON and that Android passes between components as a
 * Parcelable. Its kind travels as an integer code in both forms: setType and getTypeAsInt share
 * the "type" JSON key, and the parcel writes the same code. Type.fromInt is therefore the one path
 * from a number back to a constant. The parcel constructor must read fields in the order
 * writeToParcel writes them.
 */
package com.selvezo.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selvezo.android.app.model.action.GarmentActions;
import com.selvezo.android.app.util.ParcelUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Garment2 implements Parcelable {
    private static final String TAG = "GARMENT";

    @JsonIgnoreProperties
    public static enum Type {
        SHOES(1), JEANS(2), PANTS(3), SHORTS(4), DRESS(5), SKIRT(6), BAG(7), JACKET(8), TSHIRT(9), SHIRT(10),
        BLOUSE(11), SWEATER(12), SUNGLASSES(13), BELT(14), HAT(15), SCARF(16), JEWELS(17), SWIMWEAR(18),
        UNDERWEAR(19), TANKTOP(20), COAT(21), NAILPOLISH(22), UNKNOWN(23), ROMPER(24), JUMPSUIT(25), TOP(26),
        CARDIGAN(27), PAJAMAS(28), SOCKS(29), TIGHTS(30), LEGGINGS(31), MAKEUP(32), HAIR_ACCESSORY(33),
        GLOVES(34), EARPHONES(35), PHONE_COVER(36), NAIL_ACCESSORY(37), HOME_ACCESSORY(38);

        private final int code;
        private Type(int code) {
            this.code = code;
        }

        /**
         * Scans all constants in turn. A code that matches none gives UNKNOWN rather than null: 8
         * gives JACKET, and 99 gives UNKNOWN.
         */
        public static Type fromInt(int code) {
            for (Type type : values()) {
                if (type.code == code)
                    return type;
            }
            return UNKNOWN;
        }

        public int getCode() { return code; }
    }
    
    private Type type;
    private String name;
    private GarmentActions actions;
    private String objectType;

    public Garment2() {}

    /**
     * Jackson ignores this getter, so the enum is not written beside the integer "type" property.
     */
    @JsonIgnore
    public Type getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(int code) {
        type = Type.fromInt(code);
    }

    /**
     * A null type yields 0, which matches no constant, so reading that JSON back sets UNKNOWN
     * (code 23), not null.
     */
    @JsonProperty("type")
    public int getTypeAsInt() {
        return type != null ? type.getCode() : 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GarmentActions getActions() {
        return actions;
    }

    public void setActions(GarmentActions actions) {
        this.actions = actions;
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
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type.getCode());
        ParcelUtils.writeNullableString(out, name);
        ParcelUtils.writeNullableParcelable(out, actions, flags);
        ParcelUtils.writeNullableString(out, objectType);
    }

    public static final Parcelable.Creator<Garment2> CREATOR = new Parcelable.Creator<Garment2>() {
        public Garment2 createFromParcel(Parcel in) {
            return new Garment2(in);
        }
        public Garment2[] newArray(int size) {
            return new Garment2[size];
        }
    };

    /**
     * Reads in write order: the type code, then name, actions and objectType, with actions rebuilt
     * through GarmentActions.CREATOR.
     */
    private Garment2(Parcel in) {
        type = Type.fromInt(in.readInt());
        name = ParcelUtils.readNullableString(in);
        actions = ParcelUtils.readNullableParcelable(in, GarmentActions.CREATOR);
        objectType = ParcelUtils.readNullableString(in);
    }
}
