/*
 * A household member model that adds a lifecycle state, a directed id, a pending id and an Android
 * id to the profile fields inherited from UserMetadata. Instances cross process boundaries as
 * Parcelables: the superclass writes its fields first, this class appends its own in a fixed
 * order, and the Parcel constructor reads them back in that order. Equality is keyed on the
 * directed id, falling back to the pending id only when both directed ids are null. Sorting puts
 * Android id 0 first, then orders by role and then by name, and getRelevantId picks which id
 * identifies a user based on its role.
 */
package com.amazon.alta.h2shared.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.text.Collator;
import java.util.Locale;

public class AmazonUser extends UserMetadata implements Parcelable, IDeepCloneable<AmazonUser>, Comparable
{
    /**
     * Required by the main constructor, which rejects null, but setState stores whatever it is
     * given.
     */
    private UserState mState;
    private String mDirectedId;
    private String mPendingId;
    /**
     * Null means no Android id; parcels encode that null as -1.
     */
    private Integer mAndroidId;
    private UserHandle mUserHandle;

    /**
     * A boxed zero lets equals test a possibly null Integer without unboxing, so a null Android id
     * never throws here.
     */
    private static final Integer ZERO = 0;

    /**
     * Built once from the default locale when the class loads, so names keep sorting by that
     * locale's rules even if the default changes later.
     */
    private static final Collator COLLATOR = Collator.getInstance(Locale.getDefault());

    @Override
    public int compareTo(final Object o)
    {
        // Starts at 1, which is the result for a null argument and for the case where only the
        // other user has Android id 0; a non-AmazonUser argument fails the cast with
        // ClassCastException.
        int retval = 1;
        final AmazonUser other = (AmazonUser) o;

        if (other != null)
        {
            // Android id 0 sorts before every other id; when both or neither have 0, the
            // comparison moves on to role.
            if (ZERO.equals(mAndroidId) && !ZERO.equals(other.mAndroidId))
            {
                retval = -1;
            }
            else if (ZERO.equals(other.mAndroidId) && !ZERO.equals(mAndroidId))
            {
                // Only the other user has Android id 0, so this one sorts after it.
            }
            else if (mRole != other.mRole)
            {
                // Roles differ, so their order comes from EnumComparator and names are not
                // consulted.
                retval = new EnumComparator().compare(mRole, other.mRole);
            }
            else
            {
                // Same role, so names compare with the locale collator; for example, two CHILD
                // users named Ana and Ben give a negative result.
                retval = COLLATOR.compare(mName, other.mName);
            }
        }

        return retval;
    }

    public static final Parcelable.Creator<AmazonUser> CREATOR = new Parcelable.Creator<AmazonUser>()
    {
        public AmazonUser createFromParcel(final Parcel in)
        {
            return new AmazonUser(in);
        }

        public AmazonUser[] newArray(final int size)
        {
            return new AmazonUser[size];
        }
    };

    public AmazonUser(
            final UserState state,
            final HouseholdRole role,
            final UserExperience userExperience,
            final String directedId,
            final String pendingId,
            final Integer androidId,
            final String name,
            final String email,
            final String iconRemoteLocation,
            final String iconPath,
            final Gender gender,
            final Birthdate birthdate
    )
    {
        // Superclass fields are set before the state check, so a null state throws only after
        // UserMetadata's constructor has run.
        super(role, userExperience, name, email, iconRemoteLocation, iconPath, gender, birthdate);

        if (state == null)
        {
            throw new IllegalArgumentException("Cannot create an AmazonUser with a null state.");
        }

        mState = state;
        mDirectedId = directedId;
        mPendingId = pendingId;
        mAndroidId = androidId;
    }

    public AmazonUser(final UserState state, final String directedId, final UserMetadata userData)
    {
        // Copies the profile fields from an existing UserMetadata, and the pending id and Android
        // id start null; a null userData throws NullPointerException on the first field read.
        this(
                state,
                userData.mRole,
                userData.mUserExperience,
                directedId,
                null,
                null,
                userData.mName,
                userData.mEmail,
                userData.mIconUrl,
                userData.mIconPath,
                userData.mGender,
                userData.mBirthdate
        );
    }

    protected AmazonUser(final Parcel in)
    {
        // Reads must follow writeToParcel's order exactly: superclass fields, state, directed id,
        // pending id, Android id.
        super(in);

        mState = in.readParcelable(UserState.class.getClassLoader());
        mDirectedId = in.readString();
        mPendingId = in.readString();
        int androidId = in.readInt();
        mAndroidId = androidId;
        // -1 is the null marker written by writeToParcel, so an Android id that really is -1 also
        // comes back as null.
        if (androidId == -1)
        {
            mAndroidId = null;
        }
    }

    public static String getRelevantId(final AmazonUser person)
    {
        // Pending adults are identified by their pending id and every other role by the directed
        // id; a null person yields null.
        return person == null ? null :
               person.mRole == HouseholdRole.PENDING_ADULT ? person.mPendingId : person.mDirectedId;
    }

    public final UserState getState()
    {
        return mState;
    }

    public final void setState(final UserState state)
    {
        mState = state;
    }

    public final String getDirectedId()
    {
        return mDirectedId;
    }

    public final void setDirectedId(final String directedId)
    {
        mDirectedId = directedId;
    }

    public final String getPendingId()
    {
        return mPendingId;
    }

    public final void setPendingId(final String pendingId)
    {
        this.mPendingId = pendingId;
    }

    public final Integer getAndroidId()
    {
        return mAndroidId;
    }

    public final void setAndroidId(final Integer androidId)
    {
        mAndroidId = androidId;
        // mUserHandle is reset to null together with each new Android id.
        mUserHandle = null;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        super.writeToParcel(out, flags);

        out.writeParcelable(mState, flags);
        out.writeString(mDirectedId);
        out.writeString(mPendingId);
        out.writeInt(mAndroidId == null ? -1 : mAndroidId);
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int retval = super.hashCode();
        // Mixes the superclass hash with the Android id, both ids and the state, using -1 for a
        // null Android id and 0 for the other nulls.
        retval = prime * retval + (mAndroidId == null ? -1 : mAndroidId.hashCode());
        retval = prime * retval + (mDirectedId == null ? 0 : mDirectedId.hashCode());
        retval = prime * retval + (mPendingId == null ? 0 : mPendingId.hashCode());
        retval = prime * retval + (mState != null ? mState.hashCode() : 0);

        return retval;
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean retval = true;
        if (this == obj)
        {
            retval = true;
        }
        else if (!(obj instanceof AmazonUser))
        {
            retval = false;
        }
        else
        {
            final AmazonUser other = (AmazonUser) obj;
            // Only the ids decide equality: directed ids must match, and when both are null the
            // pending ids must match; profile fields, state and Android id are not compared.
            if (mDirectedId == null)
            {
                if (other.mDirectedId != null)
                {
                    retval = false;
                }
                else if (mPendingId == null)
                {
                    if (other.mPendingId != null)
                    {
                        retval = false;
                    }
                }
                else if (!mPendingId.equals(other.mPendingId))
                {
                    retval = false;
                }
            }
            else if (!mDirectedId.equals(other.mDirectedId))
            {
                retval = false;
            }
        }

        return retval;
    }

    @Override
    public String toString()
    {
        return "AmazonUser (userId=" + getRelevantId(this) + ")";
    }

    /**
     * Deep clone the instance & return a clone.
     *
     * @return The deep cloned instance.
     *
     */
    @Override
    public final AmazonUser deepClone()
    {
        // Builds the clone through the full constructor from the current fields, so mUserHandle is
        // not carried over, and a state set to null through setState makes this throw
        // IllegalArgumentException.
        return new AmazonUser(
                mState,
                mRole,
                mUserExperience,
                mDirectedId,
                mPendingId,
                mAndroidId,
                mName,
                mEmail,
                mIconUrl,
                mIconPath,
                mGender,
                mBirthdate);
    }
}
