package com.selvezo.android.app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Parcelable} helper methods.
 */
public class ParcelUtils {
    /**
     * Writes a nullable String to a parcel.
     *
     * @param out parcel to write to
     * @param v   String to write
     */
    public static void writeNullableString(@NonNull Parcel out,
                                           @Nullable String v) {
        // A marker byte comes before the value so the reader can tell null from a present string;
        // readNullableString must read it back in the same order.
        out.writeByte((byte) (v == null ? 0 : 1));
        if (v != null) {
            out.writeString(v);
        }
    }

    /**
     * Reads a nullable String from a parcel.
     *
     * @param in parcel to read from
     * @return the String read from the parcel.
     */
    @Nullable
    public static String readNullableString(@NonNull Parcel in) {
        // Any marker byte other than 1 reads as null and nothing more is consumed from the parcel.
        return in.readByte() == 1 ? in.readString() : null;
    }

    /**
     * Writes a nullable Parcelable to a parcel.
     *
     * @param out parcel to write to
     * @param p   Parcelable to write
     */
    public static void writeNullableParcelable(@NonNull Parcel out,
                                               @Nullable Parcelable p,
                                               int parcelableFlags) {
        // This uses the same one-byte marker as strings, so the value must be read back with
        // readNullableParcelable and the matching creator.
        out.writeByte((byte) (p == null ? 0 : 1));
        if (p != null) {
            p.writeToParcel(out, parcelableFlags);
        }
    }

    /**
     * Reads a nullable Parcelable from a parcel.
     *
     * @param in      parcel to read from
     * @param creator Creator to read parcelable.
     * @return the Parcelable read from the parcel.
     */
    @Nullable
    public static <T extends Parcelable> T readNullableParcelable(@NonNull Parcel in, @NonNull Parcelable.Creator<T> creator) {
        // Only the marker 1 makes the creator run, which keeps the parcel position in line with
        // writeNullableParcelable.
        return in.readByte() == 1 ? creator.createFromParcel(in) : null;
    }

    /**
     * Writes a boolean to a parcel as a single byte.
     *
     * @param dest  parcel to write to
     * @param value boolean to write
     */
    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    /**
     * Reads a boolean written as a single byte from a parcel.
     *
     * @param in parcel to read from
     * @return the boolean read from the parcel
     */
    public static boolean readBoolean(Parcel in) {
        // Only the value 1 reads as true; any other byte reads as false.
        return in.readByte() == 1;
    }

    /**
     * Writes a List of Parcelables to the parcel.
     *
     * @param out    parcel to write to
     * @param array  list to write
     * @param flags  Additional flags
     * @param <T>    the type of element in the List
     */
    public static <T extends Parcelable> void writeTypedList(
            @NonNull Parcel out,
            @Nullable List<T> array,
            int flags) {
        // The flags argument is not passed on, so the list is written the same way whatever flags
        // are given.
        out.writeTypedList(array);
    }

    /**
     * Read a List of Parcelables from the Parcel.
     *
     * @param in     parcel to read from
     * @param creator a Creator for a Parcelable
     * @param <T>    the type of Parcelable in the List
     */
    @Nullable
    public static <T extends Parcelable> List<T> readTypedList(
            @NonNull Parcel in,
            @NonNull Parcelable.Creator<T> creator) {
        // This must be paired with writeTypedList so the element layout matches.
        return in.createTypedArrayList(creator);
    }

    /**
     * Writes a List of Strings to the Parcel.
     *
     * @param out  parcel to write to
     * @param list list to write to parcel
     */
    public static void writeStringList(
            @NonNull Parcel out,
            @Nullable List<String> list) {
        if (list == null) {
            // A size of -1 marks a null list; an empty list writes 0 and reads back as an empty
            // list, not null.
            out.writeInt(-1);
        } else {
            final int size = list.size();
            out.writeInt(size);
            for (String string : list) {
                out.writeString(string);
            }
        }
    }

    /**
     * Reads a List of Strings from a Parcel.
     *
     * @param in parcel to read from
     * @return List of Strings from parcel.
     */
    @Nullable
    public static List<String> readStringList(@NonNull Parcel in) {
        List<String> list;

        final int size = in.readInt();

        // Any other negative size skips the loop and gives an empty list.
        if (size == -1) {
            list = null;
        } else {
            list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String s = in.readString();
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Writes a CharSequence to a parcel.
     *
     * @param out parcel to write to
     * @param charSequence CharSequence to write
     */
    public static void writeCharSequence(final Parcel out,
                                         CharSequence charSequence,
                                         int parcelableWriteReturnValue) {
        // The -1 and 1 markers must match readCharSequence; the write-return-value argument is
        // ignored and 0 is always passed on.
        if (charSequence == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(1);
            TextUtils.writeToParcel(charSequence, out, 0);
        }
    }

    /**
     * Reads a CharSequence from a parcel.
     *
     * @param in parcel to read from
     * @return the CharSequence read from the parcel.
     */
    @Nullable
    public static CharSequence readCharSequence(final Parcel in) {
        // Any marker other than 1 means null, and nothing further is read.
        return in.readInt() == 1 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in) : null;
    }
}
