/*
 * Household error kinds, each paired with a service code string except UNKNOWN, whose code is
 * null. fromCode maps a code string to its constant, and the enum parcels itself by ordinal.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.utils.Utils;

public enum HouseholdError implements Parcelable
{
    UNKNOWN(null),
    UNSUPPORTED_CHARACTERS("HH1100"),
    MAXIMUM_CHILDREN_REACHED("HH1200"),
    MAXIMUM_ADULTS_REACHED("HH1210"),
    MAXIMUM_CHILDREN_REACHED_ON_MERGE("HH1220"),
    MAXIMUM_ADULTS_REACHED_ON_MERGE("HH1230"),
    DUPLICATE_CHILD_ADDED("HH1300"),
    DUPLICATE_CHILD_UPDATED("HH1310"),
    INVALID_CUSTOMER_ID("HH1400"),
    NULL_OR_EMPTY_HOUSEHOLD_ID("HH1500"),
    INVALID_HOUSEHOLD_ID("HH1510"),
    NULL_OR_EMPTY_CUSTOMER_ID("HH1520"),
    UNMATCHED_COR("HH1600"),
    UNMATCHED_PFM("HH1610"),
    FAILED_VELOCITY_CHECK("HH1720");

    private final String mCode;

    HouseholdError(final String code)
    {
        mCode = code;
    }

    public static HouseholdError fromCode(final String code)
    {
        // Null, empty or unmatched codes return UNKNOWN; UNKNOWN itself is never matched by the
        // loop because its code is null.
        HouseholdError retval = HouseholdError.UNKNOWN;

        if (!Utils.isNullOrEmpty(code))
        {
            for (int i = 0; i < values().length; i++)
            {
                final HouseholdError value = values()[i];
                if (code.equals(value.mCode))
                {
                    retval = value;
                    break;
                }
            }
        }

        return retval;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        // Only the ordinal is written, so reordering or inserting constants changes what a given
        // parcel decodes to.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<HouseholdError> CREATOR = new Parcelable.Creator<HouseholdError>()
    {
        @Override
        public HouseholdError createFromParcel(final Parcel source)
        {
            // An ordinal outside 0 to 14 throws ArrayIndexOutOfBoundsException.
            return HouseholdError.values()[source.readInt()];
        }

        @Override
        public HouseholdError[] newArray(final int size)
        {
            return new HouseholdError[size];
        }
    };
}
