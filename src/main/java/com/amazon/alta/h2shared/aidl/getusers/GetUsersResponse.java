/*
 * A Parcelable H2Response carrying a list of AmazonUser household members. The list is written
 * after the base fields and read back in the same order by the private Parcel constructor that
 * CREATOR uses.
 */
package com.amazon.alta.h2shared.aidl.getusers;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.AmazonUser;
import com.amazon.alta.h2shared.models.H2Response;

import java.util.ArrayList;
import java.util.List;

public class GetUsersResponse extends H2Response
{
    private List<AmazonUser> mHouseholdMembers;

    public static final Parcelable.Creator<GetUsersResponse> CREATOR = new Parcelable.Creator<GetUsersResponse>() {
            public GetUsersResponse createFromParcel(final Parcel parcel) {
                return new GetUsersResponse(parcel);
            }

            public GetUsersResponse[] newArray(final int size) {
                return new GetUsersResponse[size];
            }
    };


    public GetUsersResponse() {
    }

    public GetUsersResponse(final List<AmazonUser> householdMembers) {
        this.mHouseholdMembers = householdMembers;
    }

    private GetUsersResponse(final Parcel parcel) {
        super(parcel);
        // readList appends into this fresh ArrayList, so the unparcelled object always holds a
        // non-null list.
        this.mHouseholdMembers = new ArrayList<>();
        // The class's own loader resolves the AmazonUser element classes during reading.
        parcel.readList(this.mHouseholdMembers, this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeList(this.mHouseholdMembers);
    }
}
