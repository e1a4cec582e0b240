package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's gender. The name is stored and read back with valueOf, and the cloud's "Male" /
 * "Female" map onto it upper-cased.
 */
public enum Gender implements Parcelable {
    MALE,
    FEMALE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled by ordinal, so the constant order must stay fixed between writer and reader.
        dest.writeInt(this.ordinal());
    }

    public final static Creator<Gender> CREATOR = new Parcelable.Creator<Gender>() {
        public Gender createFromParcel(Parcel in) {
            return Gender.values()[in.readInt()];
        }

        public Gender[] newArray(int size) {
            return new Gender[size];
        }
    };
}
