/*
 * Holds a household member's profile data and passes it between components as a Parcelable. The
 * public constructor requires a role and an experience. It sends the icon URL through
 * setIconRemoteLocation, which strips a 5-digit sort-order prefix that AvatarSortOrderUtils
 * detects. The Parcel constructor and writeToParcel must handle the fields in the same order.
 * equals and hashCode cover every field, while cloudHashCode leaves out the local icon path.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.alta.h2shared.utils.AvatarSortOrderUtils;

public class UserMetadata implements Parcelable {
    /**
     * Only the icon location and icon path have setters; the other fields are fixed after
     * construction.
     */
    HouseholdRole mRole;
    UserExperience mUserExperience;
    String mName;
    String mEmail;
    String mIconUrl;
    String mIconPath;
    Gender mGender;
    Birthdate mBirthdate;

    public UserMetadata(HouseholdRole role, UserExperience userExperience, String name, String email,
                        String iconUrl, String iconPath, Gender gender, Birthdate birthdate) {
        // Role and experience are the only arguments rejected when null; every other field may be
        // null.
        if (null == role) {
            throw new IllegalArgumentException("Cannot create a UserMetadata with a null role.");
        }

        if (null == userExperience) {
            throw new IllegalArgumentException("Cannot create a UserMetadata with a null userExperience.");
        }

        mRole = role;
        mUserExperience = userExperience;
        mName = name;
        mEmail = email;
        // Going through the setter stores a prefixed URL without its prefix, e.g. "00003icon.png"
        // is stored as "icon.png".
        setIconRemoteLocation(iconUrl);
        mIconPath = iconPath;
        mGender = gender;
        mBirthdate = birthdate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misaligns every later read. mIconUrl is assigned directly, so no prefix stripping or null
     * checks happen here.
     */
    protected UserMetadata(Parcel in) {
        mRole = in.readParcelable(HouseholdRole.class.getClassLoader());
        mUserExperience = in.readParcelable(UserExperience.class.getClassLoader());
        mName = in.readString();
        mEmail = in.readString();
        mIconUrl = in.readString();
        mIconPath = in.readString();
        mGender = in.readParcelable(Gender.class.getClassLoader());
        mBirthdate = in.readParcelable(Birthdate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum-like field is written as a nested Parcelable, recording its class name before
        // its own data, so null values also round-trip.
        dest.writeParcelable(mRole, flags);
        dest.writeParcelable(mUserExperience, flags);
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mIconUrl);
        dest.writeString(mIconPath);
        dest.writeParcelable(mGender, flags);
        dest.writeParcelable(mBirthdate, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserMetadata> CREATOR = new Creator<UserMetadata>() {
        @Override
        public UserMetadata createFromParcel(Parcel in) {
            return new UserMetadata(in);
        }

        @Override
        public UserMetadata[] newArray(int size) {
            return new UserMetadata[size];
        }
    };

    public final HouseholdRole getRole() { return mRole; }

    public final UserExperience getUserExperience() { return mUserExperience; }

    public final String getName() { return mName; }

    public final String getEmail() { return mEmail; }

    public final String getIconRemoteLocation() { return mIconUrl; }

    /**
     * hasSortOrder is true when the string is longer than 5 characters and its first 5 parse as an
     * int. For example, "12345a.png" becomes "a.png", "12345" alone is kept whole, and null stays
     * null.
     */
    public final void setIconRemoteLocation(String iconUrl) {
        if (AvatarSortOrderUtils.hasSortOrder(iconUrl)) {
            // strip the 5-digit sort order prefix
            mIconUrl = iconUrl.substring(5);
        } else {
            mIconUrl = iconUrl;
        }
    }

    public final String getIconPath() { return mIconPath; }

    public final void setIconPath(String iconPath) { mIconPath = iconPath; }

    public final Gender getGender() { return mGender; }

    public final Birthdate getBirthdate() { return mBirthdate; }

    /**
     * Starts at 1 and, for each field in turn, multiplies by 31 and adds the field's hash, or 0
     * when null; overflow simply wraps the int.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mBirthdate == null) ? 0 : mBirthdate.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result + ((mGender == null) ? 0 : mGender.hashCode());
        result = prime * result + ((mIconPath == null) ? 0 : mIconPath.hashCode());
        result = prime * result + ((mIconUrl == null) ? 0 : mIconUrl.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mRole == null) ? 0 : mRole.hashCode());
        result = prime * result + ((mUserExperience == null) ? 0 : mUserExperience.hashCode());
        return result;
    }

    /**
     * Returns a hash code used on the cloud side. Unlike hashCode() it excludes the local icon path.
     * @return a hashCode
     */
    public final int cloudHashCode() {
        // Same scheme as hashCode without mIconPath, so two instances that differ only in their
        // local icon path give the same value here.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mBirthdate == null) ? 0 : mBirthdate.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result + ((mGender == null) ? 0 : mGender.hashCode());
        result = prime * result + ((mIconUrl == null) ? 0 : mIconUrl.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mRole == null) ? 0 : mRole.hashCode());
        result = prime * result + ((mUserExperience == null) ? 0 : mUserExperience.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // UserMetadata.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserMetadata other = (UserMetadata) obj;
        if (mBirthdate == null) {
            if (other.mBirthdate != null)
                return false;
        } else if (!mBirthdate.equals(other.mBirthdate))
            return false;
        if (mEmail == null) {
            if (other.mEmail != null)
                return false;
        } else if (!mEmail.equals(other.mEmail))
            return false;
        if (mGender != other.mGender)
            return false;
        // Unlike cloudHashCode, equality also depends on the local icon path.
        if (mIconPath == null) {
            if (other.mIconPath != null)
                return false;
        } else if (!mIconPath.equals(other.mIconPath))
            return false;
        if (mIconUrl == null) {
            if (other.mIconUrl != null)
                return false;
        } else if (!mIconUrl.equals(other.mIconUrl))
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mRole == null) {
            if (other.mRole != null)
                return false;
        } else if (!mRole.equals(other.mRole))
            return false;
        if (mUserExperience == null) {
            if (other.mUserExperience != null)
                return false;
        } else if (!mUserExperience.equals(other.mUserExperience))
            return false;
        return true;
    }
}
