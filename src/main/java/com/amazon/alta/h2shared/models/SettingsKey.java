package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

public enum SettingsKey implements Parcelable {
    /**
     * The current HouseholdId.
     */
    HOUSEHOLD_ID(false),
    /**
     * The current service endpoint, the host name for the cloud service that
     * this device is communicating with.
     */
    SERVICE_ENDPOINT(true),
    /**
     * This key represents the enabled/disabled state of SafeMode.
     */
    SAFEMODE_STATE(false),
    /**
     * This key represents the User's role in the Household.
     */
    USER_ROLE(false),

    /**
     * The currently selected UserProfile of the device.
     */
    USER_STATE(false),

    /**
     * This key represents the last user id we synced with.
     */
    LAST_KNOWN_USER_ID(false),
    SAFEMODE_EXPERIENCE(false);

    private boolean mPrefixed;

    SettingsKey(boolean prefixed) {
        mPrefixed = prefixed;
    }

    /**
     * Only SERVICE_ENDPOINT is prefixed, so it prints as "com.amazon.alta.SERVICE_ENDPOINT" while
     * the others print their bare constant name.
     */
    @Override
    public String toString() {
        if(mPrefixed) {
            return "com.amazon.alta." + super.toString();
        } else {
            return super.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as the ordinal, so reordering or inserting constants changes what earlier
        // parcels read back. An index outside values() throws in createFromParcel.
        dest.writeInt(this.ordinal());
    }

    public final static Creator<SettingsKey> CREATOR = new Parcelable.Creator<SettingsKey>() {
        public SettingsKey createFromParcel(Parcel in) {
            return SettingsKey.values()[in.readInt()];
        }

        public SettingsKey[] newArray(int size) {
            return new SettingsKey[size];
        }
    };
}
