/*
 * A Parcelable H2Response that adds one string, written after the fields H2Response writes.
 */
package com.amazon.alta.h2shared.aidl.genericaidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.models.H2Response;

public class StringResponse extends H2Response {
    private String mString;

    public static final Parcelable.Creator<StringResponse> CREATOR = new Parcelable.Creator<StringResponse>() {
            public StringResponse createFromParcel(final Parcel parcel) {
                return new StringResponse(parcel);
            }

            public StringResponse[] newArray(final int size) {
                return new StringResponse[size];
            }
    };


    public StringResponse() {
    }

    /**
     * Reads the base fields first and the string last, mirroring writeToParcel, because Parcel
     * reads are positional and must follow the write order.
     */
    private StringResponse(final Parcel parcel) {
        super(parcel);
        this.mString = parcel.readString();
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.mString);
    }
}
