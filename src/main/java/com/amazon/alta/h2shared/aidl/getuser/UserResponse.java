/*
 * Holds the result of a single-user lookup: either a success carrying an AmazonUser, or a failure
 * with a message and a HouseholdError and no user. Instances come from the static success and
 * failure factories or from CREATOR when unparcelled. An existing instance can be turned into a
 * failure with setFailed.
 */
package com.amazon.alta.h2shared.aidl.getuser;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;
import com.amazon.alta.h2shared.models.HouseholdError;

public final class UserResponse extends H2Response {
    private AmazonUser mUser;

    public static final Parcelable.Creator<UserResponse> CREATOR = new Parcelable.Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel source) {
            return new UserResponse(source);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };

    /**
     * Gives an empty success: null user, success true, null message and UNKNOWN error.
     */
    protected UserResponse() {
        this((AmazonUser) null);
    }

    private UserResponse(final AmazonUser amazonUser) {
        this(amazonUser, true, null, HouseholdError.UNKNOWN);
    }

    private UserResponse(final AmazonUser user, final boolean success, final String message, final HouseholdError householdError) {
        super(success, message, householdError);
        this.mUser = user;
    }

    private UserResponse(final Parcel parcel) {
        super(parcel);
        // Read after the base fields, matching writeToParcel; the AmazonUser class loader resolves
        // the class name that writeParcelable stored.
        this.mUser = parcel.readParcelable(AmazonUser.class.getClassLoader());
    }

    public static UserResponse success(final AmazonUser amazonUser) {
        return new UserResponse(amazonUser);
    }

    public static UserResponse failure(final String message) {
        return failure(message, HouseholdError.UNKNOWN);
    }

    public static UserResponse failure(final String message, final HouseholdError householdError) {
        return new UserResponse(null, false, message, householdError);
    }

    public static UserResponse failure(final String tag, final String message) {
        return failure(tag, message, HouseholdError.UNKNOWN);
    }

    /**
     * Builds the same failure as the tagless form, but also logs the error code and message at
     * error level under the given tag.
     */
    public static UserResponse failure(final String tag, final String message, final HouseholdError householdError) {
        Log.e(tag, "UserResponse error (code=" + householdError + ", message=" + message + ")");
        return new UserResponse(null, false, message, householdError);
    }

    @Override
    public final void setFailed(final String message) {
        this.setFailed(message, HouseholdError.UNKNOWN);
    }

    @Override
    public final void setFailed(final String message, final HouseholdError householdError) {
        // Drops the user so that a failed response does not carry one, then lets H2Response record
        // the failure.
        this.mUser = null;
        super.setFailed(message, householdError);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.mUser, flags);
    }
}
