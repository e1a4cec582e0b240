/*
 * A Parcelable H2Response holding a list of Beneficiary objects. The list is written after the
 * base fields and read back in that same order by the private Parcel constructor, which CREATOR
 * calls.
 */
package com.amazon.alta.h2shared.aidl.getsharedbenefits;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.Beneficiary;
import com.amazon.alta.h2shared.models.H2Response;

import java.util.ArrayList;
import java.util.List;

public class GetSharedBenefitsResponse extends H2Response
{
    private List<Beneficiary> mBeneficiaries;

    public static final Parcelable.Creator<GetSharedBenefitsResponse> CREATOR = new Parcelable.Creator<GetSharedBenefitsResponse>() {
            public GetSharedBenefitsResponse createFromParcel(final Parcel parcel) {
                return new GetSharedBenefitsResponse(parcel);
            }

            public GetSharedBenefitsResponse[] newArray(final int size) {
                return new GetSharedBenefitsResponse[size];
            }
    };


    public GetSharedBenefitsResponse() {
    }

    public GetSharedBenefitsResponse(final List<Beneficiary> beneficiaries) {
        this.mBeneficiaries = beneficiaries;
    }

    private GetSharedBenefitsResponse(final Parcel parcel) {
        super(parcel);
        // readList appends into the list it is given, so starting from a fresh ArrayList means the
        // rebuilt object always holds a non-null list.
        this.mBeneficiaries = new ArrayList<>();
        // This class's loader resolves the element classes named in the parcel.
        parcel.readList(this.mBeneficiaries, this.getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeList(this.mBeneficiaries);
    }
}
