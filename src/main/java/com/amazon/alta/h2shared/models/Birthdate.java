/*
 * A year, month and day-of-month triple that can be built from ints, a hyphen-separated string or
 * a Parcel, and that sorts chronologically. Values are stored as given, with no range checks.
 * toString produces the zero-padded YYYY-MM-DD form, which the string constructor also accepts,
 * and the three ints are parceled in year, month, day order.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Birthdate implements Parcelable, Comparable
{
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;

    @Override
    public int compareTo(final Object another)
    {
        // Starts at -1, and only the later-date and equal branches change it; for example,
        // 2010-05-20 against 2010-06-01 has equal years and month 5 < 6, so -1 stays. A null
        // argument throws NullPointerException on other.mYear.
        int retval = -1;
        final Birthdate other = (Birthdate) another;

        if (mYear < other.mYear)
        {
            // Earlier year: stays -1.
        }
        else if (mYear > other.mYear)
        {
            retval = 1;
        }
        else if (mMonth < other.mMonth)
        {
            // Earlier month: stays -1.
        }
        else if (mMonth > other.mMonth)
        {
            retval = 1;
        }
        else if (mDayOfMonth < other.mDayOfMonth)
        {
            // Earlier day: stays -1.
        }
        else if (mDayOfMonth > other.mDayOfMonth)
        {
            retval = 1;
        }
        else
        {
            retval = 0;
        }

        return retval;
    }

    public static final Parcelable.Creator<Birthdate> CREATOR = new Parcelable.Creator<Birthdate>()
    {
        public Birthdate createFromParcel(final Parcel in)
        {
            return new Birthdate(in);
        }

        public Birthdate[] newArray(final int size)
        {
            return new Birthdate[size];
        }
    };

    /**
     * @param year - The year.
     * @param month - The month of the year.
     * @param day - The day of the month.
     */
    public Birthdate(final int year, final int month, final int day)
    {
        setDate(year, month, day);
    }

    public Birthdate(final String joinedDateString)
    {
        // Exactly three hyphen-separated parts are required: 2012-3-7 gives 2012, 3 and 7, while a
        // leading minus as in -2000-01-01 yields four parts and is rejected. Non-numeric parts
        // throw NumberFormatException.
        final String[] dateStrs = joinedDateString.split("-");
        if (dateStrs != null && dateStrs.length == 3)
        {
            final int year = Integer.parseInt(dateStrs[0]);
            final int month = Integer.parseInt(dateStrs[1]);
            final int dayOfMonth = Integer.parseInt(dateStrs[2]);

            setDate(year, month, dayOfMonth);
        }
        else
        {
            throw new IllegalArgumentException("Date string must be in YYYY-MM-DD format.");
        }
    }

    public Birthdate(final Parcel in)
    {
        // Java evaluates arguments left to right, so the three reads land in year, month and day,
        // matching the order writeToParcel uses.
        setDate(in.readInt(), in.readInt(), in.readInt());
    }

    private void setDate(final int year, final int month, final int dayOfMonth)
    {
        this.mYear = year;
        this.mMonth = month;
        this.mDayOfMonth = dayOfMonth;
    }

    public final int getYear()
    {
        return mYear;
    }

    public final int getMonth()
    {
        return mMonth;
    }

    public final int getDayOfMonth()
    {
        return mDayOfMonth;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        out.writeInt(mYear);
        out.writeInt(mMonth);
        out.writeInt(mDayOfMonth);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Mixes day, then month, then year, using the same fields equals compares.
        result = prime * result + mDayOfMonth;
        result = prime * result + mMonth;
        result = prime * result + mYear;
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean retval = true;

        if (this == obj)
        {
            retval = true;
        }
        else if (obj == null)
        {
            retval = false;
        }
        else if (getClass() != obj.getClass())
        {
            // Comparing getClass means an instance of a subclass never equals a plain Birthdate.
            retval = false;
        }
        else
        {
            final Birthdate other = (Birthdate) obj;
            if (mDayOfMonth != other.mDayOfMonth)
            {
                retval = false;
            }
            else if (mMonth != other.mMonth)
            {
                retval = false;
            }
            else if (mYear != other.mYear)
            {
                retval = false;
            }
        }

        return retval;
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the digits ASCII; year 987, month 3, day 7 prints as 0987-03-07.
        return String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mDayOfMonth);
    }
}
