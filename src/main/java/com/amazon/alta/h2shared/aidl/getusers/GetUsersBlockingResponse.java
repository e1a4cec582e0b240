/*
 * Parcelable users response that adds a single dirty flag to the user list held by
 * AbstractGetUsersResponse. The base class writes and reads its own fields first, and the flag
 * follows as one byte, so writer and reader stay in step.
 */
package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.AmazonUser;

import java.util.List;

public class GetUsersBlockingResponse extends AbstractGetUsersResponse {

    private boolean mIsDirty;

    /**
     * Factory class for initializing the parcelable object.
     */
    public static final Parcelable.Creator<GetUsersBlockingResponse> CREATOR =
            new Parcelable.Creator<GetUsersBlockingResponse>() {
                @Override
                public GetUsersBlockingResponse createFromParcel(final Parcel in) {
                    return new GetUsersBlockingResponse(in);
                }

                @Override
                public GetUsersBlockingResponse[] newArray(final int size) {
                    return new GetUsersBlockingResponse[size];
                }
            };

    public GetUsersBlockingResponse() { }

    public GetUsersBlockingResponse(List<AmazonUser> users, boolean isDirty) {
        // Sets the base class's member list directly and keeps the list as given.
        mHouseholdMembers = users;
        mIsDirty = isDirty;
    }

    /**
     * Private, so parcels are turned into instances only through CREATOR.
     */
    private GetUsersBlockingResponse(final Parcel in) {
        super(in);
        mIsDirty = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte)(mIsDirty ? 1 : 0));
    }
}
