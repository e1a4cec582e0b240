package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a household member stands on this device. The name is what gets stored (database and
 * settings) and read back with valueOf, so constants must not be renamed.
 */
public enum UserState implements Parcelable {
    /**
     * Known to the cloud household only; no account or Android user on this device.
     */
    CLOUD,

    /**
     * Account registered on this device.
     */
    REGISTERED,

    /**
     * Has an Android user on this device, but the account must be (re)authenticated.
     */
    NEEDS_AUTH;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled by ordinal, so the constant order must stay fixed between writer and reader.
        dest.writeInt(this.ordinal());
    }

    public final static Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        public UserState createFromParcel(Parcel in) {
            return UserState.values()[in.readInt()];
        }

        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };
}
