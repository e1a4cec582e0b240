/*
 * A Parcelable success-or-failure result carrying an optional message and a HouseholdError code.
 * The static success and failure factories build instances, the failure overloads that take a tag
 * also write to the Android error log, and setFailed turns an existing result into a failure. The
 * constructors and the Parcel path replace a null error code with UNKNOWN.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;

public class H2Response implements Parcelable
{
    private boolean mSuccess;
    private String mMessage;
    private HouseholdError mErrorCode;

    public H2Response()
    {
        // The default is a success with no message and error code UNKNOWN.
        this(true, null, HouseholdError.UNKNOWN);
    }

    public H2Response(final boolean success, final String message, final HouseholdError errorCode)
    {
        mSuccess = success;
        mMessage = message;
        mErrorCode = errorCode == null ? HouseholdError.UNKNOWN : errorCode;
    }

    public H2Response(final Parcel in)
    {
        mSuccess = in.readInt() == 1;
        mMessage = in.readString();
        // H2Response's own class loader is used to load HouseholdError from the same package, and
        // a null read becomes UNKNOWN.
        final HouseholdError parcelledError = in.readParcelable(getClass().getClassLoader());
        mErrorCode = parcelledError == null ? HouseholdError.UNKNOWN : parcelledError;
    }

    public static H2Response success()
    {
        return new H2Response();
    }

    public static H2Response failure(final String message)
    {
        return failure(message, HouseholdError.UNKNOWN);
    }

    public static H2Response failure(final String message, final HouseholdError errorCode)
    {
        return new H2Response(false, message, errorCode);
    }

    /**
     * A call with two strings resolves to this tag-and-message overload, not to failure(message,
     * errorCode).
     */
    public static H2Response failure(final String tag, final String message)
    {
        return failure(tag, message, HouseholdError.UNKNOWN);
    }

    public static H2Response failure(final String tag, final String message, final HouseholdError errorCode)
    {
        Log.e(tag, "H2Response error (code=" + errorCode + ", message=" + message + ")");
        return new H2Response(false, message, errorCode);
    }

    public void setFailed(final String message)
    {
        this.setFailed(message, HouseholdError.UNKNOWN);
    }

    public void setFailed(final String message, final HouseholdError errorCode)
    {
        mSuccess = false;
        mMessage = message;
        // Stored as given; unlike the constructors, setFailed does not replace a null code with
        // UNKNOWN.
        mErrorCode = errorCode;
    }

    public final HouseholdError getErrorCode()
    {
        return mErrorCode;
    }

    public final boolean succeeded()
    {
        return mSuccess;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // Written as an int, a string and a Parcelable, in the same order the Parcel constructor
        // reads them.
        dest.writeInt(mSuccess ? 1 : 0);
        dest.writeString(mMessage);
        dest.writeParcelable(mErrorCode, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<H2Response> CREATOR = new Parcelable.Creator<H2Response>()
    {
        public H2Response createFromParcel(final Parcel in)
        {
            return new H2Response(in);
        }

        public H2Response[] newArray(final int size)
        {
            return new H2Response[size];
        }
    };

    @Override
    public String toString()
    {
        return String.format(
                Locale.US, "H2Response (mSuccess=%s, mMessage=%s, mErrorCode=%s)",
                mSuccess, mMessage, mErrorCode
        );
    }
}
