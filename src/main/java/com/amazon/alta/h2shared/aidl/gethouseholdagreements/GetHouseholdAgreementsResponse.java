/*
 * Carries a map of agreement names to acceptance flags across processes as a Parcelable
 * H2Response. writeToParcel appends the base fields, then an entry count, then each name followed
 * by one status byte. The Parcel constructor reads them back in exactly that order, so the two
 * must change together.
 */
package com.amazon.alta.h2shared.aidl.gethouseholdagreements;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.H2Response;

import java.util.HashMap;
import java.util.Map;

public class GetHouseholdAgreementsResponse extends H2Response {

    private Map<String, Boolean> mHouseholdAgreementsMap = new HashMap<>();

    /**
     * Factory class for initializing the parcelable object.
     */
    public static final Parcelable.Creator<GetHouseholdAgreementsResponse> CREATOR =
            new Parcelable.Creator<GetHouseholdAgreementsResponse>() {
                @Override
                public GetHouseholdAgreementsResponse createFromParcel(final Parcel in) {
                    return new GetHouseholdAgreementsResponse(in);
                }

                @Override
                public GetHouseholdAgreementsResponse[] newArray(final int size) {
                    return new GetHouseholdAgreementsResponse[size];
                }
            };

    public GetHouseholdAgreementsResponse() { }

    /**
     * Keeps the given map itself rather than a copy; a null map would fail in writeToParcel at
     * size().
     */
    public GetHouseholdAgreementsResponse(final Map<String, Boolean> sharingBitsMap) {
        mHouseholdAgreementsMap = sharingBitsMap;
    }

    public GetHouseholdAgreementsResponse(final Parcel in) {
        super(in);
        mHouseholdAgreementsMap = new HashMap<>();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String agreementName = in.readString();
            // Any nonzero byte reads as true, while the writer only ever emits 1 or 0.
            boolean status = in.readByte() != 0;
            mHouseholdAgreementsMap.put(agreementName, status);
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mHouseholdAgreementsMap.size());
        for (String agreementName : mHouseholdAgreementsMap.keySet()) {
            dest.writeString(agreementName);
            // Each value is unboxed, so the map must not hold null values. For {"x": true}, the
            // data after the base fields is int 1, string "x", byte 1.
            dest.writeByte((byte) (mHouseholdAgreementsMap.get(agreementName) ? 1 : 0 ));
        }
    }

}
