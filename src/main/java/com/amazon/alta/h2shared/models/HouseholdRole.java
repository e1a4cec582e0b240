/*
 * Household roles, each flagged as adult or not: ADULT and PENDING_ADULT are adults and CHILD is
 * not. The enum parcels itself by writing its ordinal.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

public enum HouseholdRole implements Parcelable
{
    ADULT(true),
    PENDING_ADULT(true),
    CHILD(false);

    private boolean mAdult;

    HouseholdRole(final boolean isAdult)
    {
        mAdult = isAdult;
    }

    public final boolean isAdult()
    {
        return mAdult;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<HouseholdRole> CREATOR = new Parcelable.Creator<HouseholdRole>()
    {
        @Override
        public HouseholdRole createFromParcel(final Parcel source)
        {
            // Decodes by ordinal, so the order of the constants must be the same on the writing
            // and reading sides.
            return HouseholdRole.values()[source.readInt()];
        }

        @Override
        public HouseholdRole[] newArray(final int size)
        {
            return new HouseholdRole[size];
        }
    };
}
