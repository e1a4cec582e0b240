package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

public enum UserExperience implements Parcelable {
    /**
     * Standard Experience
     */
    STANDARD,

    /**
     * KFT experience
     */
    KFT,

    /**
     * A Tween-experience
     */
    TWEEN,

    /**
     * A Teen-experience
     */
    TEEN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcelled by ordinal, so reordering constants changes meaning for parcels already
        // written, and an unknown index throws on read.
        dest.writeInt(this.ordinal());
    }

    public final static Creator<UserExperience> CREATOR = new Parcelable.Creator<UserExperience>() {
        public UserExperience createFromParcel(Parcel in) {
            return UserExperience.values()[in.readInt()];
        }

        public UserExperience[] newArray(int size) {
            return new UserExperience[size];
        }
    };

    /**
     * Helper method for whether this is a safemode-enabling experience or not.
     *
     * @return 'true' if it is, 'false' otherwise.
     */
    public final boolean isSafemodeExperience() {
        // Every value other than STANDARD counts as safemode-enabling, so a newly added constant
        // is treated that way unless this changes.
        return !STANDARD.equals(this);
    }
}
