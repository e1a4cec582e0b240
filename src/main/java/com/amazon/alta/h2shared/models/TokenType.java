/*
 * Parcelable enum of token kinds that is sent as its ordinal and rebuilt by CREATOR indexing
 * values().
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

public enum TokenType implements Parcelable {
    /**
     * The main token of a SafeMode-enabled device.
     */
    AT_MAIN,

    /**
     * An access token for a specific customer.
     */
    ACCESS;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes how earlier
        // parceled values decode.
        dest.writeInt(this.ordinal());
    }

    public final static Creator<TokenType> CREATOR = new Parcelable.Creator<TokenType>() {
        public TokenType createFromParcel(Parcel in) {
            // An int outside the constants' range throws ArrayIndexOutOfBoundsException.
            return TokenType.values()[in.readInt()];
        }

        public TokenType[] newArray(int size) {
            return new TokenType[size];
        }
    };
}
